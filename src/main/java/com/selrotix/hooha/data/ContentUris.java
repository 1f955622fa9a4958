package com.selrotix.hooha.data;

import android.net.Uri;

public class ContentUris {
	// root of all content URIs
    static final Uri ROOT_URI = Uri.parse("content://com.selrotix.hooha.v1");
}
