/*
 * Declares an empty package-private class with no members.
 */
package com.selrotix.hooha.ui;

class PhotoViewActivity$1 {}
