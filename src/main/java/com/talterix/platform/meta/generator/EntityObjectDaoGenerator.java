/*
 * Generates the Java source of a data-access class for one entity from its EntityMeta and can
 * write that source to the entity's DAO file. The public generate(meta) assembles the package
 * line, imports, class comment and class body, and asks one private builder per member for a
 * CodeBuilder fragment. The emitted class holds a static idCache keyed by primary key: insert,
 * update and select put entries into it and delete removes them. The list readers selectTop and
 * selectAll, and the cross-table readers built on them, load each row by id through select, so
 * every row is read from the cache or by its own query.
 */
package com.talterix.platform.meta.generator;

import com.talterix.platform.meta.EntityAction;
import com.talterix.platform.meta.EntityClass;
import com.talterix.platform.meta.EntityField;
import com.talterix.platform.meta.EntityMeta;
import com.talterix.platform.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static builders; the public constructor creates no state that any of them uses.
 */
public class EntityObjectDaoGenerator {

	public EntityObjectDaoGenerator() {

	}

	/**
	 * 根据元数据生成代码并将之写入相应的文件中；<br>
	 */
	public static void generate(EntityMeta meta, String codeBaseFolderPath) throws IOException {
		// The source is built fully in memory before the target path is worked out and written, so
		// a failure in building leaves no partial file.
		String code = generate(meta);
		EntityClass clazz = meta.getEntityClass();
		// The target is the package folder under the given base path joined with the entity's DAO
		// file name.
		String filePath = CodeBuilder.getClassFolderPath(codeBaseFolderPath, clazz.getPackage()) + clazz.getDaoClassFileName();
		FileUtil.writeStringToFile(filePath, code);
	}

	/**
	 * 根据元数据生成代码并返回；<br>
	 */
	public static String generate(EntityMeta meta) {
		CodeBuilder cb = CodeBuilder.getInstance();
		EntityClass clazz = meta.getEntityClass();
		List<EntityField> fields = meta.getAllEntityField();
		// Fragment order here is the member order of the emitted file; imports must come before
		// the class line for the output to compile.
		cb.line(0, CodeBuilder.getPackageCode(clazz));
		cb.line(1);
		cb.append(0, getImportCode(meta));
		cb.line(1);
		cb.append(0, getClassMemo(clazz));
		cb.line(0, getClassDefineCode(clazz) + " {");
		cb.line(1);

		cb.line(1, getCacheDefineCode(clazz));
		cb.line(1);
		cb.append(1, getInstanceCode(clazz));// 获取一个实例；
		cb.line(1);
		cb.append(1, getConstructorCode(clazz));// 构造函数;
		cb.line(1);
		cb.append(1, getInsertCode(clazz, fields, meta));// 新建
		cb.line(1);
		cb.append(1, getUpdateCode(clazz, fields, meta));// 更新
		cb.line(1);
		cb.append(1, getDeleteCode(clazz, fields, meta));// 删除
		cb.line(1);
		cb.append(1, getSelectCode(clazz, fields, meta));// 选择一条
		cb.line(1);
		cb.append(1, getSelectTopCode(clazz, fields, meta));// 选择多条/不分页
		cb.line(1);
		cb.append(1, getSelectAllCode(clazz, fields, meta));// 选择多条/分页
		cb.line(1);
		// No blank line is added between these two calls because each emitted cross-table method
		// already ends with its own line(1).
		cb.append(1, getCiteCode(meta)); // 供外表调用的查询方法；
		cb.append(1, getCitedCode(meta));// 调用其他表的查询方法；
		cb.line(0, "}");
		return cb.toString();
	}

	/**
	 * 获取 导入引用 代码：<br>
	 * 
	 */
	private static CodeBuilder getImportCode(EntityMeta meta) {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "import java.sql.*;");
		cb.line(0, "import java.util.ArrayList;");
		cb.line(0, "import java.util.List;");
		cb.line(1);
		cb.line(0, "import com.talterix.platform.cache.*;");
		cb.line(0, "import com.talterix.platform.connection.ConnectionManager;");
		cb.line(0, "import com.talterix.platform.util.*;");
		cb.line(1);
		// Both the entity class and the DAO class of every cited table are imported, because
		// getCitedCode emits code that creates that DAO and holds its entities in a List.
		List<EntityField> fields = meta.getAllCiteEntityField();// 跨表引用的对象；
		List<EntityMeta> existList = new ArrayList<EntityMeta>();
		for (int i = 0; i < fields.size(); i++) {
			EntityField field = fields.get(i);
			EntityMeta theMeta = field.getCiteMeta();
			EntityClass theClass = theMeta.getEntityClass();
			// Several fields may cite the same table; existList makes each table's two imports
			// appear once, e.g. two fields citing one table still yield two import lines, not
			// four.
			if (!existList.contains(theMeta)) {
				existList.add(theMeta);
				cb.line(0, "import " + theClass.getPackage() + "." + theClass.getClassName() + ";");
				cb.line(0, "import " + theClass.getPackage() + "." + theClass.getDaoClassName() + ";");
			}
		}

		return cb;
	}

	/**
	 * 获取 类注释 代码：<br>
	 */
	private static CodeBuilder getClassMemo(EntityClass clazz) {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "/**");
		cb.line(0, " * " + clazz.getDisplayName());
		cb.line(0, " */");
		return cb;
	}

	/**
	 * 获取 类定义 代码：<br>
	 */
	private static String getClassDefineCode(EntityClass clazz) {
		return "public final class " + clazz.getDaoClassName();
	}

	/**
	 * 获取 缓存类变量 代码：<br>
	 */
	private static String getCacheDefineCode(EntityClass clazz) {
		// The cache name is the entity class name plus ".idCache", so every emitted DAO for that
		// entity asks CacheManager for the same named cache.
		return "private static Cache idCache = CacheManager.getCache(\"" + clazz.getClassName() + ".idCache\");";
	}

	/**
	 * 获取 获取一个实例 代码：<br>
	 * 目的是取一个空的可以放源数据的实例；
	 */
	private static CodeBuilder getInstanceCode(EntityClass clazz) {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "/**");
		cb.line(0, " * 获取一个实例");
		cb.line(0, " */");
		cb.line(0, "public static " + clazz.getClassName() + " getInstance(){");
		cb.line(1, "return new " + clazz.getClassName() + "();");
		cb.line(0, "}");
		return cb;
	}

	/**
	 * 获取 构造函数 代码：<br>
	 */
	private static CodeBuilder getConstructorCode(EntityClass clazz) {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "/**");
		cb.line(0, " * 构造函数");
		cb.line(0, " */");
		cb.line(0, "public " + clazz.getDaoClassName() + "(){");
		cb.line(0, "}");
		return cb;
	}

	/**
	 * 获取 新增 代码：<br>
	 */
	private static CodeBuilder getInsertCode(EntityClass clazz, List<EntityField> list, EntityMeta meta) {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "/**");
		cb.line(0, " * 新建");
		cb.line(0, " */");
		// The emitted methods all use the parameter name "instance", and the getter and setter
		// snippets built below refer to that same name.
		String objInstance = "instance";
		cb.line(0, "public void insert(" + CodeBuilder.getObjectDefine(clazz, objInstance) + ")");
		cb.line(1, "throws SQLException {");

		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO " + clazz.getDbTableName() + "(");
		// Counts only the columns that are actually written, and drives both the line wrapping and
		// the number of placeholders.
		int insertFieldCount = 0;// 字段计数；
		for (int i = 0; i < list.size(); i++) {
			EntityField field = list.get(i);
			// 排除不保存的字段，和主键字段；
			// 对于主键字段，在插入后回返回一个 ResultSet 从其内部获取主键的 SQL 值；
			if (field.isPrimary() || !field.isStore(EntityAction.Type.Insert)) {
				continue;
			}

			// The text appended here closes the Java string literal, starts a new indented line
			// with "+" and reopens the literal, so the emitted SQL string is a concatenation
			// spread over several source lines. With seven columns a, b, c, d, e, f, g, breaks
			// come before a and before f, giving "(a,b,c,d,e" and then ",f,g".
			if (insertFieldCount % 5 == 0) {
				sb.append("\"\r\n\t\t\t+\"");
			}
			if (insertFieldCount == 0) {
				sb.append(field.getDbFieldName());
			} else {
				sb.append("," + field.getDbFieldName());
			}
			insertFieldCount++;
		}
		sb.append(")VALUES(");
		// One "?" is written per counted column; placeholders wrap every 30 rather than every 5,
		// so seven columns give one break followed by "?,?,?,?,?,?,?".
		for (int i = 0; i < insertFieldCount; i++) {
			if (i % 30 == 0) {
				sb.append("\"\r\n\t\t\t+\"");
			}

			if (i == 0) {
				sb.append("?");
			} else {
				sb.append(",?");
			}
		}
		sb.append(")");

		// The whole SQL text is placed inside one emitted string literal, which is why the wrap
		// marks above have to close and reopen quotes.
		cb.line(1, "final String sql = \"" + sb.toString() + "\";");
		cb.line(1, "Connection con = null;");
		cb.line(1, "try{");
		cb.line(2, "con = ConnectionManager.getConnection();");
		cb.line(2, "int i = 1;");
		// RETURN_GENERATED_KEYS is what lets the emitted code call getGeneratedKeys after the
		// insert.
		cb.line(2, "PreparedStatement st = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);");

		// This loop repeats the filter of the column loop over the same list in the same order, so
		// the nth emitted setter call lines up with the nth column and placeholder; a change to
		// one filter has to be made to both.
		for (int i = 0; i < list.size(); i++) {
			EntityField field = list.get(i);
			if (field.isPrimary() || !field.isStore(EntityAction.Type.Insert)) {
				continue;
			}

			cb.line(2, CodeBuilder.getSqlSet(field, "st", CodeBuilder.getGet(field, objInstance)) + ";");
		}

		cb.line(2, "st.executeUpdate();");
		cb.line(1);
		cb.line(2, "ResultSet rs = st.getGeneratedKeys();");
		cb.line(2, "try {");
		cb.line(3, "if (rs.next()) {");
		// The first generated key is read as a string and stored into the primary key field of the
		// instance that was passed in.
		cb.line(4, CodeBuilder.getSet(meta.getPrimaryEntityField(), objInstance, "SqlUtil.getString(rs, 1)") + ";");

		cb.line(3, "}else{");
		// An insert that reports no generated key is turned into an SQLException carrying the
		// entity's display name.
		cb.line(4, "throw new SQLException(\"添加“" + clazz.getDisplayName() + "”信息失败！\");");
		cb.line(3, "}");
		cb.line(2, "}finally{");
		cb.line(3, "rs.close();");
		cb.line(3, "st.close();");
		cb.line(2, "}");

		cb.line(1, "}finally{");
		cb.line(2, "ConnectionManager.closeConnection(con);");
		cb.line(1, "}");
		cb.line(1);

		// The cache entry is written only after the connection block ends without an exception,
		// keyed by the key just read back.
		cb.line(1, "idCache.put(" + CodeBuilder.getGet(meta.getPrimaryEntityField(), objInstance) + ", " + objInstance + ");");

		cb.line(0, "}");
		return cb;
	}

	/**
	 * 获取 更新 代码：<br>
	 */
	private static CodeBuilder getUpdateCode(EntityClass clazz, List<EntityField> list, EntityMeta meta) {
		CodeBuilder cb = CodeBuilder.getInstance();

		cb.line(0, "/**");
		cb.line(0, " * 更新");
		cb.line(0, " */");
		String objInstance = "instance";
		cb.line(0, "public void update(" + CodeBuilder.getObjectDefine(clazz, objInstance) + ")");
		cb.line(1, "throws SQLException {");

		StringBuilder sb = new StringBuilder();
		sb.append("UPDATE " + clazz.getDbTableName() + " SET ");
		int updateFieldCount = 0;// 字段计数；
		for (int i = 0; i < list.size(); i++) {
			EntityField field = list.get(i);
			// 排除不保存的字段，和主键字段；
			if (field.isPrimary() || !field.isStore(EntityAction.Type.Update)) {
				continue;
			}
			// Wrapping works as in the insert: every fifth column starts a new concatenated source
			// line, e.g. columns a..f give "SET " + "a=?,b=?,c=?,d=?,e=?" + ",f=?".
			if (updateFieldCount % 5 == 0) {
				sb.append("\"\r\n\t\t\t+\"");
			}
			if (updateFieldCount == 0) {
				sb.append(field.getDbFieldName() + "=?");
			} else {
				sb.append("," + field.getDbFieldName() + "=?");
			}
			updateFieldCount++;
		}
		sb.append(" WHERE " + meta.getPrimaryEntityField().getDbFieldName() + "=?");

		cb.line(1, "final String sql = \"" + sb.toString() + "\";");
		cb.line(1, "Connection con = null;");
		cb.line(1, "try{");
		cb.line(2, "con = ConnectionManager.getConnection();");
		cb.line(2, "int i = 1;");
		cb.line(2, "PreparedStatement st = con.prepareStatement(sql);");

		for (int i = 0; i < list.size(); i++) {
			EntityField field = list.get(i);
			// 排除不保存的字段，和主键字段；
			if (field.isPrimary() || !field.isStore(EntityAction.Type.Update)) {
				continue;
			}
			cb.line(2, CodeBuilder.getSqlSet(field, "st", CodeBuilder.getGet(field, objInstance)) + ";");
		}

		// The primary key value is bound last, matching the single "?" in the WHERE clause that
		// follows all SET placeholders.
		cb.line(2, CodeBuilder.getSqlSet(meta.getPrimaryEntityField(), "st", CodeBuilder.getGet(meta.getPrimaryEntityField(), objInstance)) + ";");

		cb.line(2, "st.executeUpdate();");
		cb.line(2, "st.close();");
		cb.line(1, "}finally{");
		cb.line(2, "ConnectionManager.closeConnection(con);");
		cb.line(1, "}");
		cb.line(1);

		// The cache now holds the instance as passed in, so later select calls for that id return
		// it without reading the table.
		cb.line(1, "idCache.put(" + CodeBuilder.getGet(meta.getPrimaryEntityField(), objInstance) + ", " + objInstance + ");");

		cb.line(0, "}");
		return cb;

	}

	/**
	 * 获取 删除 代码：<br>
	 */
	private static CodeBuilder getDeleteCode(EntityClass clazz, List<EntityField> list, EntityMeta meta) {
		CodeBuilder cb = CodeBuilder.getInstance();

		cb.line(0, "/**");
		cb.line(0, " * 删除");
		cb.line(0, " */");
		String objInstance = "instance";
		cb.line(0, "public void delete(" + CodeBuilder.getObjectDefine(clazz, objInstance) + ")");
		cb.line(1, "throws SQLException {");

		StringBuilder sb = new StringBuilder();
		sb.append("DELETE FROM " + clazz.getDbTableName());
		sb.append(" WHERE " + meta.getPrimaryEntityField().getDbFieldName() + "=?");

		cb.line(1, "final String sql = \"" + sb.toString() + "\";");
		cb.line(1, "Connection con = null;");
		cb.line(1, "try{");
		cb.line(2, "con = ConnectionManager.getConnection();");
		cb.line(2, "int i = 1;");
		cb.line(2, "PreparedStatement st = con.prepareStatement(sql);");

		cb.line(2, CodeBuilder.getSqlSet(meta.getPrimaryEntityField(), "st", CodeBuilder.getGet(meta.getPrimaryEntityField(), objInstance)) + ";");

		cb.line(2, "st.executeUpdate();");
		cb.line(2, "st.close();");
		cb.line(1, "}finally{");
		cb.line(2, "ConnectionManager.closeConnection(con);");
		cb.line(1, "}");
		cb.line(1);

		// Deleting drops the id from the cache so a later select goes back to the table and finds
		// no row.
		cb.line(1, "idCache.remove(" + CodeBuilder.getGet(meta.getPrimaryEntityField(), objInstance) + ");");

		cb.line(0, "}");
		return cb;

	}

	/**
	 * 获取 选择一条 代码：<br>
	 */
	private static CodeBuilder getSelectCode(EntityClass clazz, List<EntityField> list, EntityMeta meta) {
		CodeBuilder cb = CodeBuilder.getInstance();

		cb.line(0, "/**");
		cb.line(0, " * 选择一条");
		cb.line(0, " */");
		String objInstance = "instance";
		// The id parameter is a String both for the cache lookup and for the bound key value.
		cb.line(0, "public " + clazz.getClassName() + " select(String id)");
		cb.line(1, "throws SQLException {");

		// A cache hit returns at once and never opens a connection.
		cb.line(1, clazz.getClassName() + " " + objInstance + " = (" + clazz.getClassName() + ") idCache.get(id);");
		cb.line(1, "if (" + objInstance + " != null)");
		cb.line(2, "return " + objInstance + ";");
		cb.line(1);

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT * FROM " + clazz.getDbTableName());
		sb.append(" WHERE " + meta.getPrimaryEntityField().getDbFieldName() + "=?");

		cb.line(1, "final String sql = \"" + sb.toString() + "\";");
		cb.line(1, "Connection con = null;");
		cb.line(1, "try{");
		cb.line(2, "con = ConnectionManager.getConnection();");
		cb.line(2, "int i = 1;");
		cb.line(2, "PreparedStatement st = con.prepareStatement(sql);");

		cb.line(2, CodeBuilder.getSqlSet(meta.getPrimaryEntityField(), "st", "id") + ";");

		cb.line(2, "ResultSet rs = st.executeQuery();");

		cb.line(2, "if(rs.next()){");
		// The instance is created only when a row exists; otherwise it stays null from the failed
		// cache lookup, and that null is what the method returns.
		cb.line(3, objInstance + " = new " + clazz.getClassName() + "();");
		// Every field in the list is copied from the row, including fields left out of insert and
		// update.
		for (int i = 0; i < list.size(); i++) {
			EntityField field = list.get(i);
			cb.line(3, CodeBuilder.getSet(field, objInstance, CodeBuilder.getSqlGet(field, "rs")) + ";");
		}
		cb.line(2, "}");

		cb.line(2, "rs.close();");

		cb.line(2, "st.close();");
		cb.line(1, "}finally{");
		cb.line(2, "ConnectionManager.closeConnection(con);");
		cb.line(1, "}");
		cb.line(1);

		// 未查到记录时不放入缓存，直接返回 null
		cb.line(1, "if (" + objInstance + " != null)");
		cb.line(2, "idCache.put(" + CodeBuilder.getGet(meta.getPrimaryEntityField(), objInstance) + ", " + objInstance + ");");

		cb.line(1, "return " + objInstance + ";");
		cb.line(0, "}");
		return cb;
	}

	/**
	 * 获取 选择多条/不分页 代码：<br>
	 */
	private static CodeBuilder getSelectTopCode(EntityClass clazz, List<EntityField> list, EntityMeta meta) {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "/**");
		cb.line(0, " * 选择多条/不分页");
		cb.line(0, " */");

		// The caller supplies an already prepared statement; the method runs it and never closes
		// it.
		cb.line(0, "public List<" + clazz.getClassName() + "> selectTop(PreparedStatement st, int top)");
		cb.line(1, "throws SQLException {");
		cb.line(1, "List<" + clazz.getClassName() + "> list = null;");
		cb.line(1);

		// A null statement yields null, not an empty list.
		cb.line(1, "if(st == null)");
		cb.line(2, "return list;");
		cb.line(1);

		// A positive top sets the fetch size, the row limit and the list capacity; zero or negative
		// means no bound, as used by selectTop(st, -1).
		cb.line(1, "if(top>0){");
		cb.line(2, "st.setFetchSize(top);");
		cb.line(2, "st.setMaxRows(top);");
		cb.line(2, "list = new ArrayList<" + clazz.getClassName() + ">(top);");
		cb.line(1, "}else{");
		cb.line(2, "list = new ArrayList<" + clazz.getClassName() + ">();");
		cb.line(1, "}");

		cb.line(1, "ResultSet rs = st.executeQuery();");
		cb.line(1, "while (rs.next()) {");
		// Only the primary key is read from each row; the full entity comes from select, so a
		// query that returns just the id column is enough.
		cb.line(2, clazz.getClassName() + " instance = select(" + CodeBuilder.getSqlGet(meta.getPrimaryEntityField(), "rs") + ");");
		// Rows whose id select cannot load are skipped rather than added as null.
		cb.line(2, "if (instance != null)");
		cb.line(3, "list.add(instance);");
		cb.line(1, "}");
		cb.line(1, "rs.close();");
		cb.line(1);
		cb.line(1, "return list;");
		cb.line(0, "}");
		return cb;
	}

	/**
	 * 获取 选择多条/分页 代码：<br>
	 */
	private static CodeBuilder getSelectAllCode(EntityClass clazz, List<EntityField> list, EntityMeta meta) {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "/**");
		cb.line(0, " * 选择多条/分页");
		cb.line(0, " */");

		// The statement has to be scrollable, since the emitted code calls last and absolute;
		// getCiteCode prepares its statement with TYPE_SCROLL_INSENSITIVE for this reason.
		cb.line(0, "public PagedResult selectAll(PreparedStatement st, int pageSize, int currentPage)");
		cb.line(1, "throws SQLException {");
		cb.line(1, "PagedResult pr = PagedResult.getInstance();");
		cb.line(1);
		cb.line(1, "if(st == null)");
		cb.line(2, "return pr;");
		// A negative page size falls back to 20 and a page number below 1 falls back to 1; a page
		// size of zero is passed through unchanged.
		cb.line(1, "if(pageSize < 0)");
		cb.line(2, "pageSize = 20;");
		cb.line(1, "if(currentPage < 1)");
		cb.line(2, "currentPage = 1;");
		cb.line(1);

		cb.line(1, "ResultSet rs = st.executeQuery();");
		// When the query returns no rows, the empty PagedResult from getInstance is returned
		// unchanged.
		cb.line(1, "if (rs.next()) {");
		// Jumping to the last row makes getRow give the total row count, e.g. 45 matching rows
		// give totalCount 45.
		cb.line(2, "rs.last();");
		cb.line(2, "int totalCount = rs.getRow();");
		cb.line(2, "pr = new PagedResult(totalCount, pageSize, currentPage);");
		cb.line(1);
		cb.line(2, "if (totalCount>0) {");
		// Positions the cursor at the page start given by PagedResult; the loop then advances with
		// next before each read and stops after getPageSize rows or at the end.
		cb.line(3, "rs.absolute(pr.getStart());");
		cb.line(1);
		cb.line(3, "@SuppressWarnings(\"unchecked\")");
		// Rows are added straight into the list the PagedResult returns, so the result fills in
		// place and pr is returned without being rebuilt.
		cb.line(3, "List<" + clazz.getClassName() + "> result = pr.getResult();");
		cb.line(3, "int i = 0;");
		cb.line(3, "while (i<pr.getPageSize() && rs.next()) {");
		cb.line(4, "i++;");
		cb.line(4, clazz.getClassName() + " instance = select(" + CodeBuilder.getSqlGet(meta.getPrimaryEntityField(), "rs") + ");");
		cb.line(4, "if (instance != null)");
		cb.line(5, "result.add(instance);");
		cb.line(3, "}");
		cb.line(2, "}");
		cb.line(1, "}");
		cb.line(1, "rs.close();");
		cb.line(1);
		cb.line(1, "return pr;");
		cb.line(0, "}");
		return cb;
	}

	/**
	 * 获取供跨表调用的查询方法；<br>
	 * 被本表引用的对象
	 */
	private static CodeBuilder getCiteCode(EntityMeta meta) {
		CodeBuilder cb = CodeBuilder.getInstance();
		// Emits one selectAllBy method per distinct cited table, listing this table's rows whose
		// citing column equals the given value.
		List<EntityField> fields = meta.getAllCiteEntityField();// 跨表引用的对象；
		List<EntityMeta> existList = new ArrayList<EntityMeta>();
		for (int i = 0; i < fields.size(); i++) {
			EntityField field = fields.get(i);
			EntityMeta theMeta = field.getCiteMeta();
			EntityClass theClass = theMeta.getEntityClass();
			EntityClass clazz = meta.getEntityClass();
			String id = meta.getPrimaryEntityField().getDbFieldName();
			if (theMeta != null && !existList.contains(theMeta)) {
				existList.add(theMeta);

				cb.line(0, "/**");
				cb.line(0, " * 通过" + theClass.getDisplayName() + "查询；");
				cb.line(0, " */");
				// The parameter takes the citing field's data type and name, and the emitted
				// method is named after the cited class.
				cb.line(0, "public final PagedResult selectAllBy" + theClass.getClassName() + "(" + field.getDataType() + " " + field.getName() + ", int pageSize, int currentPage)");
				cb.line(1, "throws SQLException {");
				// A null argument returns an empty PagedResult without touching the database.
				cb.line(1, "if(" + field.getName() + " == null){ return PagedResult.getInstance(); }");
				cb.line(1);

				cb.line(1, "PagedResult pr = null;");

				cb.line(1, "Connection con = null;");
				cb.line(1, "try{");
				cb.line(2, "con = ConnectionManager.getConnection();");
				cb.line(2, "StringBuilder sb = new StringBuilder();");
				// Only this table's primary key is selected and rows are ordered by it descending;
				// selectAll then loads each row through select.
				cb.line(2, "sb.append(\"SELECT " + id + " FROM " + clazz.getDbTableName() + "\");");
				cb.line(2, "sb.append(\" WHERE " + field.getDbFieldName() + "=?\");");
				cb.line(2, "sb.append(\" ORDER BY " + id + " DESC\");");
				cb.line(2, "PreparedStatement st = con.prepareStatement(sb.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);");
				cb.line(2, "int i=1;");
				cb.line(2, CodeBuilder.getSqlSet(field, "st", field.getName()) + ";");

				// selectAll is called while the connection is still open and before the statement
				// is closed, because it runs the query itself.
				cb.line(2, "pr = selectAll(st, pageSize, currentPage);");
				cb.line(2, "st.close();");
				cb.line(1, "}finally{");
				cb.line(2, "ConnectionManager.closeConnection(con);");
				cb.line(1, "}");
				cb.line(1, "return pr;");
				cb.line(0, "}");
				cb.line(1);
			}
		}
		return cb;
	}

	/**
	 * 获取供本表调用的跨表查询方法；<br>
	 * 调用其他表的对象；
	 */
	private static CodeBuilder getCitedCode(EntityMeta meta) {
		CodeBuilder cb = CodeBuilder.getInstance();
		List<EntityMeta> existList = new ArrayList<EntityMeta>();
		// Emits one selectAll method per distinct cited table, returning a StringMap from that
		// table's primary key to the value of the field being cited.
		List<EntityField> list = meta.getAllCiteEntityField();
		for (int i = 0; i < list.size(); i++) {
			EntityField field = list.get(i);
			EntityMeta theMeta = field.getCiteMeta();
			EntityClass theClass = theMeta.getEntityClass();
			EntityField theField = field.getCiteField();

			if (!existList.contains(theMeta)) {
				existList.add(theMeta);
				cb.line(0, "/**");
				cb.line(0, " * 查询所有" + theClass.getDisplayName());
				cb.line(0, " */");

				cb.line(0, "public final StringMap selectAll" + theClass.getClassName() + "()");
				cb.line(1, "throws SQLException {");
				cb.line(1, "StringMap map = new StringMap();");

				// The id here is the cited table's primary key column, not this table's.
				String id = theMeta.getPrimaryEntityField().getDbFieldName();

				cb.line(1, "Connection con = null;");
				cb.line(1, "try{");
				cb.line(2, "con = ConnectionManager.getConnection();");
				cb.line(1);

				cb.line(2, "StringBuilder sb = new StringBuilder();");
				cb.line(2, "sb.append(\"SELECT " + id + " FROM " + theClass.getDbTableName() + "\");");

				// The emitted comment marks the spot between FROM and ORDER BY where query
				// conditions can be added.
				cb.line(2, "//查询条件代码");
				cb.line(2, "sb.append(\" ORDER BY " + id + " DESC\");");
				cb.line(2, "PreparedStatement st = con.prepareStatement(sb.toString());");

				cb.line(2, theClass.getDaoClassName() + " objDao = new " + theClass.getDaoClassName() + "();");
				// Reading goes through the cited table's DAO; -1 turns off the row limit in
				// selectTop, so every row is loaded.
				cb.line(2, "List<" + theClass.getClassName() + "> list = objDao.selectTop(st, -1);");
				cb.line(2, "for(int i=0; i<StringUtil.size(list); i++){");
				cb.line(3, theClass.getClassName() + " obj = list.get(i);");
				// Each key is the cited object's primary key and each value its cited field; both
				// are read as String.
				cb.line(3, "String key = " + CodeBuilder.getGet(theMeta.getPrimaryEntityField(), "obj") + ";");
				cb.line(3, "String val = " + CodeBuilder.getGet(theField, "obj") + ";");
				cb.line(3, "map.put(key, val);");
				cb.line(2, "}");

				cb.line(1, "st.close();");
				cb.line(1, "}finally{");
				cb.line(2, "ConnectionManager.closeConnection(con);");
				cb.line(1, "}");
				cb.line(1, "return map;");
				cb.line(0, "}");
				cb.line(1);
			}
		}
		return cb;
	}

	/**
	 * 从 request 中更新对象数据的内容接口；<br>
	 */
	protected static CodeBuilder getObjectFromWebCode(EntityClass clazz, List<EntityField> list, EntityMeta meta) {
		CodeBuilder cb = CodeBuilder.getInstance();
		cb.line(0, "/**");
		cb.line(0, " * 从 request 中更新对象属性；");
		cb.line(0, " */");
		String objInstance = "instance";
		cb.line(0, "public final " + clazz.getClassName() + " load(" + CodeBuilder.getObjectDefine(clazz, objInstance) + ", HttpServletRequest request, boolean isCreate) {");

		// For an update, the request must carry the primary key; its absence makes the emitted
		// code throw through IllegalDataException with the key's display name.
		cb.line(1, "if(!isCreate){");
		cb.line(2, "if(" + CodeBuilder.getWebGet(meta.getPrimaryEntityField(), "request") + "!=null)");
		cb.line(3, CodeBuilder.getSet(meta.getPrimaryEntityField(), objInstance, CodeBuilder.getWebGet(meta.getPrimaryEntityField(), "request")) + ";");
		cb.line(2, "else");
		cb.line(3, "throw IllegalDataException.getEmptyDataException(\"" + meta.getPrimaryEntityField().getDisplayName() + "\");");
		for (int i = 0; i < list.size(); i++) {
			EntityField field = list.get(i);
			// On update, only fields stored by the Update action get a system time or a cookie
			// value; other fields are left for the request copy below.
			if (!field.isStore(EntityAction.Type.Update)) {
				continue;
			}

			if (field.getValueSource() == EntityField.ValueSource.SystemTime) {
				cb.line(2, CodeBuilder.getSet(field, objInstance, "DateUtil.getDate()") + ";");
			}

			if (field.getValueSource() == EntityField.ValueSource.CookieInput) {
				cb.line(2, CodeBuilder.getSet(field, objInstance, CodeBuilder.getCookieGet("request", field.getValueInputKey())) + ";");
			}
		}
		cb.line(2, "");
		cb.line(1, "}else{");
		for (int i = 0; i < list.size(); i++) {
			EntityField field = list.get(i);
			// On create, the same two sources are applied, but to the fields stored by the Insert
			// action.
			if (!field.isStore(EntityAction.Type.Insert)) {
				continue;
			}

			if (field.getValueSource() == EntityField.ValueSource.SystemTime) {
				cb.line(2, CodeBuilder.getSet(field, objInstance, "DateUtil.getDate()") + ";");
			}

			if (field.getValueSource() == EntityField.ValueSource.CookieInput) {
				cb.line(2, CodeBuilder.getSet(field, objInstance, CodeBuilder.getCookieGet("request", field.getValueInputKey())) + ";");
			}
		}
		cb.line(1, "}");

		for (int i = 0; i < list.size(); i++) {
			EntityField field = list.get(i);
			// Request parameters are copied after the system and cookie values, so a present
			// parameter for a user-input field overwrites them; the primary key is never taken
			// from this loop.
			if (!field.isUserInput() || field.isPrimary()) {// 只保留需要用户输入的且不是主键的字段；
				continue;
			}

			// Each field is set only when its parameter is present, so missing parameters keep the
			// value the instance already had.
			cb.line(1, "if(" + CodeBuilder.getWebGet(field, "request") + "!=null)");// 从 request 中提取
			cb.line(2, CodeBuilder.getSet(field, objInstance, CodeBuilder.getWebGet(field, "request")) + ";");
		}

		cb.line(1, "return " + objInstance + ";");
		cb.line(0, "}");
		return cb;
	}

}
