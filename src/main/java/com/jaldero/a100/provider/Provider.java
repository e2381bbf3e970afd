/*
 * Exposes FileProvider under this app's own class name, adding no behaviour.
 */
package com.jaldero.a100.provider;

import androidx.core.content.FileProvider;

public class Provider extends FileProvider {
}
