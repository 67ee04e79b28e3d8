/*
 * Base for entity descriptions whose public fields hold the entity's class, fields, actions and
 * string maps. On the first getter call, init reads those fields by reflection, collects them into
 * lists, picks the primary and cite fields and gives each action a power-of-two code. It then
 * rebuilds every field's validate mask from the actions' validate lists. Each getter goes through
 * this lazy init, so the codes and masks exist only after a getter has run.
 */
package com.talterix.platform.meta;

import com.talterix.platform.util.StringMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// 抽象类，避免在上层项目中直接实例化
public abstract class EntityMeta
{
	private EntityClass clazz = null;
	private EntityField primaryField = null;
	private List<EntityField> fields = null;
	private List<EntityAction> actions = null;
	private List<StringMap> maps = null;
	// 缓存所有的引用实体字段信息，方便统一处理
	private List<EntityField> citeFields = null;
	
	/**
	 * Returns early only once an EntityClass value has been found; before that, each call rebuilds
	 * the lists.
	 */
	private synchronized void init()
	{
		if(this.clazz != null) return;
		
		int count = 0;
		this.fields = new ArrayList<EntityField>();
		this.citeFields = new ArrayList<EntityField>();
		this.actions = new ArrayList<EntityAction>();
		this.maps = new ArrayList<StringMap>();
		Field[] allField = this.getClass().getFields();
		try
		{
			for(int i = 0; i < allField.length; i++)
			{
				Field field = allField[i];
				if(field.getType() == EntityClass.class)
				{
					clazz = (EntityClass)field.get(this);
				}
				
				if(field.getType() == EntityField.class)
				{
					EntityField theField = (EntityField)field.get(this);
					this.fields.add(theField);
					// If several fields are primary, the last one found wins.
					if(theField.isPrimary())
					{
						primaryField = theField;
					}
					if(theField.isCiteField())
					{
						this.citeFields.add(theField);
					}
				}
				
				if(field.getType() == EntityAction.class)
				{
					EntityAction action = (EntityAction)field.get(this);
					// Codes run 1, 2, 4 and so on in the order getFields returns, which the JDK
					// does not fix; the bits stay distinct for up to 31 actions.
					action.setCode((int)Math.pow(2, count++));
					this.actions.add(action);
				}
	
				if(field.getType() == StringMap.class)
				{
					this.maps.add((StringMap)field.get(this));
				}
			}
		}
		catch (IllegalArgumentException e)
		{
			
		}
		catch (IllegalAccessException e)
		{
			
		}
		// The stage masks that setValidateField stored use the codes given in the constructors, so
		// they are rebuilt from each action's validate fields with the codes given above. An action
		// that shares another action's list gets its own stage this way too.
		for(int i = 0; i < this.fields.size(); i++)
		{
			int stage = 0;
			for(int j = 0; j < this.actions.size(); j++)
			{
				List<EntityField> list = this.actions.get(j).getValidateField();
				if(list != null && list.contains(this.fields.get(i)))
				{
					stage = stage | this.actions.get(j).getCode();
				}
			}
			this.fields.get(i).setValidatorStage(stage);
		}
	}
	
	public final List<EntityField> getAllEntityField()
	{
		if(this.fields == null)
		{
			init();
		}
		return this.fields;
	}
	
	public final List<EntityField> getAllCiteEntityField()
	{
		if(this.citeFields == null)
		{
			init();
		}
		return this.citeFields;
	}
	
	public final EntityField getPrimaryEntityField()
	{
		if(this.fields == null)
		{
			init();
		}
		return this.primaryField;
	}

	public final List<EntityAction> getAllEntityAction()
	{
		if(this.actions == null)
		{
			init();
		}
		return this.actions;
	}
	
	// 同级别的单条操作，查看操作放在最前，不含列表和新增
	public final List<EntityAction> getSingleEntityAction(EntityAction source)
	{
		if(this.actions == null)
		{
			init();
		}
		
		List<EntityAction> theActions = new ArrayList<EntityAction>();
		
		for(int i = 0; i < this.actions.size(); i++)
		{
			EntityAction theAction = this.actions.get(i);
			if(theAction.getLevel() != source.getLevel()) continue;
			
			if(theAction.getType() == EntityAction.Type.List || theAction.getType() == EntityAction.Type.Insert)
			{
				continue;
			}
			
			if(theAction.getType() == EntityAction.Type.Select)
			{
				theActions.add(0, theAction);
			}
			else
			{
				theActions.add(theAction);
			}
		}
		return theActions;
	}

	public final EntityClass getEntityClass()
	{
		if(this.clazz == null)
		{
			init();
		}
		return this.clazz;
	}

	public final List<StringMap> getAllStringMap()
	{
		if(this.maps == null)
		{
			init();
		}
		return this.maps;
	}
}
