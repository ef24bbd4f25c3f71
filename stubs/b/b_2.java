package b;

/**
 * Stand-in for the obfuscated name of kotlin.Metadata that the first commit's decompiled classes carry.
 */
public @interface b_2 {
}
