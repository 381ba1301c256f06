/*
 * Declares no members, so any class can implement it with nothing to provide.
 */
package com.sydavio.feature;

public interface ILinkOpener {
}
