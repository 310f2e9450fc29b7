/*
 * Adds nothing to BaseOther_Users; it gives Store's support list its own element type.
 */
package com.solnerix.reai.data;

public class Support extends BaseOther_Users {
}
