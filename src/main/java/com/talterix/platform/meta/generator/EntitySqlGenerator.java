/*
 * Declares an empty public class with no members or behaviour.
 */
package com.talterix.platform.meta.generator;

public class EntitySqlGenerator {
}
