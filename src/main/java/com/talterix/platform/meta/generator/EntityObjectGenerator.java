/*
 * Turns entity metadata into the source of a serializable Java class and writes it into the
 * package folder under the code base path. The string-producing generate lays out package,
 * imports, class comment and declaration, then a static StringMap field for each field with a
 * value range, a static block filling them from parse strings, the instance fields, a constructor,
 * copyInstance, and a getter and chaining setter per field. Private helpers each return a line or
 * a builder that the main method appends at one tab of indent.
 */
package com.talterix.platform.meta.generator;

import com.talterix.platform.meta.EntityClass;
import com.talterix.platform.meta.EntityField;
import com.talterix.platform.meta.EntityMeta;
import com.talterix.platform.util.FileUtil;
import com.talterix.platform.util.StringMap;
import com.talterix.platform.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntityObjectGenerator {

	public static void generate(EntityMeta meta, String codeBaseFolderPath) throws IOException {
		String code = generate(meta);
		EntityClass clazz = meta.getEntityClass();
		// The folder comes from the entity's package and the file name from the entity class, e.g.
		// package com.a and base src give src/com/a/ followed by that name.
		String path = CodeBuilder.getClassFolderPath(codeBaseFolderPath, clazz.getPackage()) + clazz.getClassFileName();
		FileUtil.writeStringToFile(path, code);
	}

	public static String generate(EntityMeta meta) {
		CodeBuilder cb = CodeBuilder.getInstance();

		EntityClass clazz = meta.getEntityClass();
		List<EntityField> fields = meta.getAllEntityField();
		int fieldSize = StringUtil.size(fields);

		cb.line(0, CodeBuilder.getPackageCode(clazz));
		cb.line(1);
		cb.append(0, getImportCode());
		cb.line(1);
		cb.append(0, getClassMemo(clazz));
		cb.line(0, getClassDefineCode(clazz) + " {");
		cb.line(1, "private static final long serialVersionUID = 1L;");
		cb.line(1);
		
		//取值范围
		
		Map<String, StringMap> map = new HashMap<String, StringMap>();
		// Collects the range fields keyed by their all-prefixed name, e.g. status gives allStatus,
		// and declares each as null; the static block below assigns them.
		for(int i=0; i<fieldSize; i++){
			EntityField field = fields.get(i);
			StringMap range = field.getValueRange();
			if(range!=null){
				String varName = CodeBuilder.getPrefixName(field, "all");
				cb.line(1, "public static StringMap "+varName+" = null;");
				map.put(varName, range);
			}
		}
		// HashMap order is unspecified, so the assignments in the static block need not follow
		// declaration order; when no field has a range no static block is emitted.
		Iterator<String> it = map.keySet().iterator();
		if(it.hasNext()){//有静态代码块
			cb.line(1, "static{");
			while(it.hasNext()){
				String key = it.next();
				StringMap range = map.get(key);
				// The range is baked into the generated source as its parse string and rebuilt
				// through StringMap.parse when the generated class loads.
				cb.line(2, key + " = StringMap.parse(\""+range.toParseString()+"\");");
			}
			cb.line(1, "}");
		}
		
		
		cb.line(1);

		for (int i = 0; i < fieldSize; i++) {
			cb.line(1, getFieldDefineCode(fields.get(i)));
		}
		cb.line(1);
		// Appending at one tab indents every line of the nested builder, so body lines written at
		// one tab inside it end up at two.
		cb.append(1, getConstructorCode(clazz));
		cb.line(1);
		cb.append(1, getCopyInstanceCode(clazz, fields));
		cb.line(1);
		for (int i = 0; i < fieldSize; i++) {
			cb.append(1, getGetMethodCode(fields.get(i)));
			cb.line(1);
			cb.append(1, getSetMethodCode(clazz, fields.get(i)));
			cb.line(1);
		}

		cb.line(0, "}");

		return cb.toString();
	}

	private static CodeBuilder getImportCode() {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "import java.io.Serializable;");
		cb.line(0, "import java.util.Date;");
		cb.line(1);
		cb.line(0, "import com.talterix.platform.util.StringMap;");
		return cb;
	}

	private static CodeBuilder getClassMemo(EntityClass clazz) {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "/**");
		cb.line(0, " * " + clazz.getDisplayName());
		cb.line(0, " */");
		return cb;
	}

	private static String getClassDefineCode(EntityClass clazz) {
		return "public final class " + clazz.getClassName() + " implements Serializable";
	}

	private static String getFieldDefineCode(EntityField field) {
		return "private " + field.getDataType() + " " + field.getName() + "; //" + field.getDisplayName();
	}

	private static CodeBuilder getConstructorCode(EntityClass clazz) {
		CodeBuilder cb = CodeBuilder.getInstance();

		cb.line(0, "/**");
		cb.line(0, " * 构造函数");
		cb.line(0, " */");
		cb.line(0, "public " + clazz.getClassName() + "(){");
		cb.line(0, "}");

		return cb;
	}

	private static CodeBuilder getCopyInstanceCode(EntityClass clazz, List<EntityField> list) {
		CodeBuilder cb = CodeBuilder.getInstance();

		cb.line(0, "/**");
		cb.line(0, " * 复制一个新实例");
		cb.line(0, " */");
		cb.line(0, "public " + clazz.getClassName() + " copyInstance(){");

		String objInstance = "instance";

		cb.line(1, clazz.getClassName() + " " + objInstance + " = new " + clazz.getClassName() + "();");
		for (int i = 0; i < list.size(); i++) {
			EntityField field = list.get(i);
			// Copies field by field through the generated accessors, e.g.
			// instance.setName(this.getName()), so it relies on the getters and setters emitted
			// further down for every field.
			cb.line(1, CodeBuilder.getSet(field, objInstance, CodeBuilder.getGet(field, "this")) + ";");
		}
		cb.line(1, "return " + objInstance + ";");
		cb.line(0, "}");

		return cb;
	}
	
	private static CodeBuilder getGetMethodCode(EntityField field) {
		CodeBuilder cb = CodeBuilder.getInstance();
		
		cb.line(0, "public " + field.getDataType() + " " + CodeBuilder.getPrefixName(field, "get") + "(){");
		cb.line(1, "return this." + field.getName() + ";");
		cb.line(0, "}");
		
		return cb;
	}
	
	private static CodeBuilder getSetMethodCode(EntityClass clazz, EntityField field) {
		CodeBuilder cb = CodeBuilder.getInstance();

		// The generated setter returns the entity itself so calls on it can be chained.
		cb.line(0, "public " + clazz.getClassName() + " " + CodeBuilder.getPrefixName(field, "set") + "("
				+ field.getDataType() + " " + field.getName() + "){");
		cb.line(1, "this." + field.getName() + " = " + field.getName() + ";");
		cb.line(1, "return this;");
		cb.line(0, "}");

		return cb;
	}
	
}
