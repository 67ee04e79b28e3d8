/*
 * Marker interface with no members, implemented by renderable controls such as Text.
 */
package com.talterix.platform.ui;

public interface UIControl {
}
