/*
 * An empty generic interface with no members.
 */
package com.talterix.platform.meta;

public interface EntityObject<T>
{

}
