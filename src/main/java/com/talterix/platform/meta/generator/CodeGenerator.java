/*
 * Runs four generators for one entity in a fixed order, the first three writing under the code
 * folder and the last under the page folder; an IOException from any step skips those after it.
 */
package com.talterix.platform.meta.generator;

import com.talterix.platform.meta.EntityMeta;

import java.io.IOException;

public class CodeGenerator {
	
	public static void generate(EntityMeta meta, String codeBaseFolderPath, String pageBaseFolderPath) throws IOException{
		EntityObjectGenerator.generate(meta, codeBaseFolderPath);
		EntityObjectDaoGenerator.generate(meta, codeBaseFolderPath);
		EntityObjectActionGenerator.generate(meta, codeBaseFolderPath);
		EntityPageGenerator.generate(meta, pageBaseFolderPath);
	}
	
}
