/*
 * Subclasses the support FileProvider without adding any members of its own.
 */
package com.mivorio.dev623845.app995789;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
