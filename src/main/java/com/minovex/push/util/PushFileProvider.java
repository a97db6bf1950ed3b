package com.minovex.push.util;

import androidx.core.content.FileProvider;

/**
 * The push sounds' FileProvider ({@code <package>.pushfileprovider}). A class of its own, since the app's
 * {@code <package>.fileprovider} already declares androidx's FileProvider and one class is declared once.
 */
public class PushFileProvider extends FileProvider {
}
