/*
 * Declares an empty class with no fields or methods.
 */
package com.renrorel.consult.bean;

public class ConsultUserBean {
}
