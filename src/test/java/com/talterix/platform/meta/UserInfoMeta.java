/*
 * Declares a user entity for tests as public fields: one entity class bound to table t_user_info,
 * ten fields spread over string, integer, boolean and date types with several UI types, and six
 * actions, each guarded by DeptMeta.manager. Later initializers reference earlier fields, so the
 * fields are built top down for each instance.
 */
package com.talterix.platform.meta;

import com.talterix.platform.dao.Datatable;
import com.talterix.platform.meta.EntityAction.Type;
import com.talterix.platform.meta.EntityField.DataType;
import com.talterix.platform.meta.EntityField.UIType;
import com.talterix.platform.util.StringMap;

/**
 * 测试实体：覆盖每种字段类型与操作类型
 */
public class UserInfoMeta extends EntityMeta {

    /**
     * Static, so it exists before any instance initializer runs; deptId and teams both cite its
     * name field.
     */
    public static final DeptMeta dept = new DeptMeta();

    public EntityClass clazz = new EntityClass("userInfo", "用户", Datatable.getDataTable("t_user_info"), "gen.user");

    public EntityField id = new EntityField("id", "编号", "id", DataType.String, true).setPrimary(true);

    public EntityField name = new EntityField("name", "姓名", "name", DataType.String, true).setLengthRange(1, 20);

    public EntityField age = new EntityField("age", "年龄", "age", DataType.Integer, false).setUIType(UIType.HiddenBox);

    public EntityField active = new EntityField("active", "启用", "active", DataType.Boolean, false);

    public EntityField birthday = new EntityField("birthday", "生日", "birthday", DataType.Date, false);

    public EntityField gender = new EntityField("gender", "性别", "gender", DataType.String, false)
            .setUIType(UIType.SingleSelectList, StringMap.parse("m=男&f=女"));

    public EntityField hobby = new EntityField("hobby", "爱好", "hobby", DataType.String, false)
            .setUIType(UIType.MultiSelectBox, StringMap.parse("r=读书&s=运动"));

    public EntityField deptId = new EntityField("deptId", "部门", "deptId", DataType.String, false).setCite(dept, dept.name);

    /**
     * Cites the same entity and display field as deptId, but the choice is made through a
     * multi-select box.
     */
    public EntityField teams = new EntityField("teams", "协作部门", "teams", DataType.String, false)
            .setCite(dept, dept.name, UIType.MultiSelectBox);

    /**
     * Shares the EntityField.CreatedTime object itself instead of building a new field.
     */
    public EntityField createdTime = EntityField.CreatedTime;

    /**
     * Field initializers run in declaration order and cannot name later fields by simple name, so
     * name, hobby and deptId must stay above this line.
     */
    public EntityAction list = new EntityAction("sysUserList", "用户列表", "列表", 0, Type.List, DeptMeta.manager)
            .setValidateField(name, hobby, deptId).setListShowFields(new EntityField[] { name, age, deptId });

    public EntityAction insert = new EntityAction("sysUserInsert", "新增用户", "新增", 0, Type.Insert, DeptMeta.manager)
            .setValidateField(name, age, active, birthday, gender, hobby, deptId, teams);

    /**
     * Names the insert action instead of a field list, so insert must be declared above update.
     */
    public EntityAction update = new EntityAction("sysUserUpdate", "修改用户", "修改", 0, Type.Update, DeptMeta.manager)
            .setValidateField(insert);

    public EntityAction delete = new EntityAction("sysUserDelete", "删除用户", "删除", 0, Type.Delete, DeptMeta.manager);

    public EntityAction select = new EntityAction("sysUserSelect", "查看用户", "查看", 0, Type.Select, DeptMeta.manager);

    /**
     * The only UserDefine action, and the only one set to show in the action zone.
     */
    public EntityAction lock = new EntityAction("sysUserLock", "锁定用户", "锁定", 0, Type.UserDefine, DeptMeta.manager)
            .setShowInActionZone(true);
}
