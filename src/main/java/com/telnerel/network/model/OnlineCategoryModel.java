/*
 * Inherits CategoryModel unchanged, giving the same subjects-and-grades payload a separate type.
 */
package com.telnerel.network.model;

public class OnlineCategoryModel extends CategoryModel {
}
