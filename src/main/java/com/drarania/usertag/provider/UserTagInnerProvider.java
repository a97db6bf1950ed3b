/*
 * Uses the ContentProvider lifecycle only to start user tag observation: Android creates providers
 * during app startup, and onCreate hands the application to UserTagProcessorManager. Every data
 * operation is a stub that returns 0 or null, so the provider serves no content.
 */
package com.drarania.usertag.provider;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.drarania.usertag.UserTagProcessorManager;

public class UserTagInnerProvider extends ContentProvider {
    public UserTagInnerProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        try {
            // The provider's context is cast to Application; any failure here, including the cast,
            // is caught and printed so that startup continues.
            UserTagProcessorManager.get().startObserve((Application) getContext());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Reports the provider as loaded even when observation failed to start.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
