/*
 * Department metadata for the generator tests: a manager user tied to the /admin/ paths, an entity
 * class mapped to table t_dept with package gen.dept, a primary-key id field, a name field and an
 * insert action validating name.
 */
package com.talterix.platform.meta;

import com.talterix.platform.dao.Datatable;
import com.talterix.platform.meta.EntityAction.Type;

/**
 * 测试实体：部门，被 UserInfoMeta 引用
 */
public class DeptMeta extends EntityMeta {

    public static final EntityUser manager = new EntityUser(EntityUser.Level.Manager, "/admin/", "/admin/do");

    public EntityClass clazz = new EntityClass("dept", "部门", Datatable.getDataTable("t_dept"), "gen.dept");

    public EntityField id = new EntityField("id", "编号", "id", EntityField.DataType.String, true).setPrimary(true);

    public EntityField name = new EntityField("name", "名称", "name", EntityField.DataType.String, true);

    public EntityAction insert = new EntityAction("sysDeptInsert", "新增部门", "新增", 0, Type.Insert, manager)
            .setValidateField(name);
}
