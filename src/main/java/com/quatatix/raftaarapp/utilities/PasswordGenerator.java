/*
 * The builder's flags choose which of four fixed character sets are joined into one pool at
 * construction. generate then draws each character on its own, uniformly from that pool, with
 * SecureRandom. Sets of different sizes therefore weigh unequally: lower plus digits makes a pool
 * of 36, so every letter and every digit has a 1 in 36 chance at each position.
 */
package com.quatatix.raftaarapp.utilities;

import java.security.SecureRandom;

/**
 * Makes random passwords from the character sets chosen with its builder.
 */
public class PasswordGenerator {

    private static final String LOWER = "abcdefghijklmnopqrstuvwxyz";
    private static final String UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    private static final String PUNCTUATION = "!@#$%&*()_+-=[]|,./?><";

    private final String characters;
    private final SecureRandom random = new SecureRandom();

    private PasswordGenerator(PasswordGeneratorBuilder builder) {
        StringBuilder chosen = new StringBuilder();
        if (builder.useLower) chosen.append(LOWER);
        if (builder.useUpper) chosen.append(UPPER);
        if (builder.useDigits) chosen.append(DIGITS);
        if (builder.usePunctuation) chosen.append(PUNCTUATION);
        // The pool is fixed here, and changing the builder afterwards does not affect a generator
        // already built.
        characters = chosen.toString();
    }

    /**
     * With no character set chosen the password is empty.
     */
    public String generate(int length) {
        // This guard keeps nextInt from receiving a bound of zero, which would throw
        // IllegalArgumentException.
        if (characters.isEmpty()) {
            return "";
        }
        // A length of zero gives an empty string because the loop never runs, while a negative
        // length throws NegativeArraySizeException from this capacity.
        StringBuilder password = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // The bound is the pool length, so indexes run from 0 to length minus 1, and every
            // pool character can appear.
            password.append(characters.charAt(random.nextInt(characters.length())));
        }
        return password.toString();
    }

    /**
     * Every flag starts false, so a builder with no setter calls yields a generator that makes
     * only empty passwords.
     */
    public static class PasswordGeneratorBuilder {

        private boolean useLower;
        private boolean useUpper;
        private boolean useDigits;
        private boolean usePunctuation;

        public PasswordGeneratorBuilder useLower(boolean useLower) {
            this.useLower = useLower;
            return this;
        }

        public PasswordGeneratorBuilder useUpper(boolean useUpper) {
            this.useUpper = useUpper;
            return this;
        }

        public PasswordGeneratorBuilder useDigits(boolean useDigits) {
            this.useDigits = useDigits;
            return this;
        }

        public PasswordGeneratorBuilder usePunctuation(boolean usePunctuation) {
            this.usePunctuation = usePunctuation;
            return this;
        }

        public PasswordGenerator build() {
            return new PasswordGenerator(this);
        }
    }
}
