package com.lorreno.inipay4.util;

import java.security.InvalidKeyException;
import java.security.spec.KeySpec;

public class SeedKeySpec implements KeySpec
{
    private byte[]    seedKey;

    /** Length of the SEED key material */
    public static final int SEED_KEY_LEN = 16;


    /**
     * Keys longer than 16 bytes are accepted, but only the first 16 are copied.
     */
    public SeedKeySpec(byte[] key) throws InvalidKeyException
    {
        if (key.length < SEED_KEY_LEN)
            throw new InvalidKeyException("Not enough key material");

        seedKey = new byte[SEED_KEY_LEN];
        System.arraycopy(key, 0, seedKey, 0, SEED_KEY_LEN);
    }

    public byte[] getKey()
    {
        // A copy, so the caller's key is not zeroed when this spec is finalized.
        return seedKey.clone();
    }

    protected void finalize() throws Throwable
    {
        // Zeroes the key bytes when the object is collected.
        for (int i = 0; i < seedKey.length; i++)
        {
            seedKey[i] = 0;
        }
    }

}
