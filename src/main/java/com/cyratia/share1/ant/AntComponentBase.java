/*
 * An empty abstract base type with no fields or methods.
 */
package com.cyratia.share1.ant;

public abstract class AntComponentBase {

}
