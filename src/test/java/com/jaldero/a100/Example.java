/*
 * Runs one upload, one recorded video and a gallery check; key, file and token can be set by
 * system properties, else defaults apply.
 */
package com.jaldero.a100;

import java.io.File;
import org.junit.Test;

/** The start: see README. */
public class Example extends QiniuModuleTest {
    @Test
    public void run() throws Exception {
        String key = System.getProperty("key", "example");
        upload("file://" + new File(System.getProperty("file", "README.md")).getAbsolutePath(), key, System.getProperty("token", token));
        takeVideo("video".getBytes());
        System.out.println("gallery: " + gallery());
    }
}
