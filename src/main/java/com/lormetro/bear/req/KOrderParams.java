/*
 * Declares a KParkParams subtype that adds no fields or methods.
 */
package com.lormetro.bear.req;

public class KOrderParams extends KParkParams {}
