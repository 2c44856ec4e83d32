// Stand-in for the Play licensing library's Obfuscator (licensing service): reversible encoding of stored values.
package com.google.android.vending.licensing;

public interface Obfuscator {
    String obfuscate(String original, String key);

    String unobfuscate(String obfuscated, String key) throws ValidationException;
}
