/*
 * An empty class with no fields or methods.
 */
package com.talterix.platform.meta;

public class EntityRelation
{


}
