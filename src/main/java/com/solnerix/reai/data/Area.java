/*
 * Area adds no fields or methods; it is BaseAddress under a separate type.
 */
package com.solnerix.reai.data;

public class Area extends BaseAddress {

}
