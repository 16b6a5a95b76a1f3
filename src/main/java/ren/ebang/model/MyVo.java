/*
 * Declares no fields or methods, so an instance holds only what Object provides.
 */
package ren.ebang.model;

public class MyVo {
}
