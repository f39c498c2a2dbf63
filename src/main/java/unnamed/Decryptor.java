/*
 * Returns its argument itself, so null gives null and nothing is thrown.
 */
package unnamed;

/**
 * Decrypts the entries of the sister-app list. The key and cipher are not in the tree: an entry
 * is returned as it is stored, so an encrypted entry matches no package.
 */
public final class Decryptor {

    public static String decrypt(String str) {
        return str;
    }
}
