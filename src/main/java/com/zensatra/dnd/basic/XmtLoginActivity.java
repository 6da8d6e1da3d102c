/*
 * Declares an empty class with no fields or methods.
 */
package com.zensatra.dnd.basic;

public class XmtLoginActivity {

}
