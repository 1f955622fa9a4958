/*
 * Implemented by request classes that act on an Intent and report into a results Bundle; failures
 * surface as the thrown exceptions.
 */
package com.selrotix.hooha.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selrotix.lib.net.HttpStatusException;

import java.io.IOException;

public interface IntentHandler {

    void handle(final Context context, final Intent intent, final Bundle results) throws HttpStatusException, IOException;
}
