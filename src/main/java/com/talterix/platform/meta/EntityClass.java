package com.talterix.platform.meta;

import com.talterix.platform.dao.Datatable;

/**
 * <p>Description:</p>
 * 存放实体简单描述信息的类
 */
public class EntityClass {
	private String name;
	
	private String displayName;
	
	private Datatable dbTableName;
	
	private String thePackage;
	
	
	/**
	 * <p>Description: 实体描述类的构造函数，用于存放实体的一些简单信息</p>
	 * @param name 实体的类名，仅作参考，便于实际实体类的寻址使用
	 * @param displayName 实体的显示名称，代表该实体的实际含义 
	 * @param dbTableName 实体对应的数据表名
	 * @param thePackage 实体类所在的包名
	 */
	public EntityClass(String name, String displayName, 
							Datatable dbTableName, String thePackage) {
		this.name = name;
		this.displayName = displayName;
		this.dbTableName = dbTableName;
		this.thePackage  = thePackage;
	}
	
	
	/**
	 * <p>Description: 获取实体的类名</p>
	 * @return 返回实体的类名，仅作参考，便于实际实体类的寻址使用
	 */
	public String getName() {
		return this.name;
	}
	
	
	/**
	 * <p>Description: 获取操作时代表该实体的实际称谓</p>
	 * @return 返回该实体的实际称谓
	 */
	public String getDisplayName() {
		return this.displayName;
	}
	
	
	/**
	 * <p>Description: 获取实体对应的数据表名</p>
	 * @return 返回该实体对应的数据表名
	 * @see Datatable
	 */
	public Datatable getDbTableName() {
		return this.dbTableName;
	}
	
	
	/**
	 * <p>Description: 获取该实体类在实际包中使用的实例名称</p>
	 * @return 返回该实体类在实际包中使用的实例名称
	 */
	public String getInstanceName() {
		// Lower-cases only the first character, e.g. "UserInfo" becomes "userInfo"; an empty name
		// makes substring throw, and a null name throws NullPointerException.
		return name.substring(0, 1).toLowerCase() + name.substring(1);
	}
	
	
	/**
	 * <p>Description: 获取该实体 Dao 类在实际包中使用的默认实例名称</p>
	 * @return 返回该实体 Dao 类在实际包中使用的默认实例名称
	 */
	public String getInstanceDaoName() {
		return getInstanceName() + "Dao";
	}
	
	
	/**
	 * <p>Description: 获取该实体类在实际包中使用的类名（首字母大写）</p>
	 * @return 返回该实体类在实际包中使用的类名
	 */
	public String getClassName() {
		// Upper-cases only the first character, e.g. "userInfo" becomes "UserInfo"; the Dao class
		// and file names are built from this, e.g. "UserInfoDao.java".
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}
	
	
	/**
	 * <p>Description: 获取该实体类在实际包中使用的类文件名</p>
	 * @return 返回该实体类在实际包中使用的类文件名
	 */
	public String getClassFileName() {
		return getClassName() + ".java";
	}
	
	
	/**
	 * <p>Description: 获取该实体数据接口类在实际包中使用的类名（首字母大写）</p>
	 * @return 返回该实体数据接口类在实际包中使用的类名
	 */
	public String getDaoClassName() {
		return getClassName() + "Dao";
	}
	
	
	/**
	 * <p>Description: 获取该实体 Dao 类在实际包中使用的类文件名</p>
	 * @return 返回该实体 Dao 类在实际包中使用的类文件名
	 */
	public String getDaoClassFileName() {
		return getDaoClassName() + ".java";
	}
	
	
	/**
	 * <p>Description: 获取该实体类所在的包路径</p>
	 * @return 返回该实体类所在的包路径
	 */
	public String getPackage() {
		return this.thePackage;
	}
}
