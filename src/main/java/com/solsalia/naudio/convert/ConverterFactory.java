package com.solsalia.naudio.convert;

/**
 * Picks a converter by the files' extensions.
 */
public class ConverterFactory {

    /** Keeps the format of srcPath (aac, amr or m4a); the target has the same extension. */
    public Converter getTrimConverter(String srcPath, String targetPath) {
        return new TrimConverter(srcPath, targetPath, extension(targetPath));
    }

    /** AMR to m4a; null for any other pair. */
    public Converter getConverter(String srcPath, String targetPath) {
        if (extension(srcPath).equals("amr") && extension(targetPath).equals("m4a")) {
            return new TranscodeConverter(srcPath, targetPath);
        }
        return null;
    }

    private static String extension(String path) {
        String name = new java.io.File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }
}
