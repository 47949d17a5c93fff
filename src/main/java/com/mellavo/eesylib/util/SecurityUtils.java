/*
 * Wraps the Android Keystore and a few hashing and Base64 helpers. Every keystore lookup loads a
 * new KeyStore through initKeyStore and uses the fixed alias "eesy". generateKeyStoreKey creates
 * that entry once, as an AES key on API 23 and later or an RSA key pair before that, and
 * getSecretKey or getPrivateKeyEntry read it back in the matching form. encrypt runs text through
 * Base64, then SHA-1, then MD5, and returns lowercase hex. Checked keystore exceptions are
 * rethrown as RuntimeException, while digest and charset failures are only logged or printed.
 */
package com.mellavo.eesylib.util;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

@SuppressWarnings("deprecation")
public class SecurityUtils
{
    private final static String TAG = SecurityUtils.class.getSimpleName();
    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    private static final String SHA1_MODE = "SHA-1";
    private static final String MD5_MODE = "MD5";

    /**
     * This cipher transformation matches the CBC block mode and PKCS7 padding set on the AES key
     * in generateKeyStoreKey.
     */
    public static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";


    private static KeyStore initKeyStore()
    {
        try
        {
            KeyStore keyStore = KeyStore.getInstance( KEYSTORE_PROVIDER );
            // A KeyStore must be loaded before it can be queried, and the Android Keystore is
            // loaded with null parameters and no password.
            keyStore.load( null );
            return keyStore;
        }
        catch( KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException ex )
        {
            throw new RuntimeException( ex );
        }
    }


    public static boolean containsEncryptionKey()
    {
        try
        {
            return initKeyStore().containsAlias( "eesy" );
        }
        catch( KeyStoreException ex )
        {
            throw new RuntimeException( ex );
        }
    }


    public static void generateKeyStoreKey( Context context )
    {
        try
        {
            // Generation is skipped when the alias already exists, so repeated calls keep the
            // first key.
            if( !containsEncryptionKey() )
            {
                // KeyGenParameterSpec and AES keys in the Android Keystore need API 23 (M). Older
                // devices get an RSA key pair under the same alias instead.
                if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.M )
                {
                    KeyGenerator keyGenerator =
                            KeyGenerator.getInstance( KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore" );
                    keyGenerator.init( new KeyGenParameterSpec.Builder( "eesy",
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT )
                            .setBlockModes( KeyProperties.BLOCK_MODE_CBC )
                            .setEncryptionPaddings( KeyProperties.ENCRYPTION_PADDING_PKCS7 )
                            .build() );
                    keyGenerator.generateKey();
                }
                else
                {
                    KeyPairGenerator keyPairGenerator =
                            KeyPairGenerator.getInstance( "RSA", KEYSTORE_PROVIDER );
                    KeyPairGeneratorSpec spec =
                            new KeyPairGeneratorSpec.Builder( context ).setAlias( "eesy" )
                                    .setSubject( new X500Principal( "CN=eesy" ) )
                                    .build();
                    keyPairGenerator.initialize( spec );
                    keyPairGenerator.generateKeyPair();
                }
            }
        }
        catch( NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException ex )
        {
            throw new RuntimeException( ex );
        }
    }


    public static SecretKey getSecretKey()
    {
        KeyStore keyStore = initKeyStore();
        try
        {
            // Expects the alias to hold the AES key made on API 23 and later. An RSA private key
            // under the alias fails this cast with ClassCastException, and a missing alias returns
            // null.
            return ( SecretKey )keyStore.getKey( "eesy", null );
        }
        catch( NoSuchAlgorithmException | UnrecoverableKeyException | KeyStoreException ex )
        {
            throw new RuntimeException( ex );
        }
    }


    public static KeyStore.PrivateKeyEntry getPrivateKeyEntry()
    {
        KeyStore keyStore = initKeyStore();
        try
        {
            // This is the counterpart for the RSA pair made before API 23. The cast fails if the
            // alias holds a secret key, and null is returned when no entry exists.
            return ( KeyStore.PrivateKeyEntry )keyStore.getEntry( "eesy", null );
        }
        catch( NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException ex )
        {
            throw new RuntimeException( ex );
        }
    }


    public static String encrypt( String target )
    {
        return beginEncryption( target );
    }


    private static String beginEncryption( String password )
    {
        // The text's platform-default bytes are Base64-encoded without line breaks, that string is
        // hashed with SHA-1 into hex, and the SHA-1 hex is hashed with MD5. The result is a
        // 32-character hex string.
        String rawBase64String = Base64.encodeToString( password.getBytes(), Base64.NO_WRAP );
        String sha1String = encryptToSHA1( rawBase64String );
        String md5String = encryptToMD5( sha1String );

        return md5String;
    }

    public static String encryptToMD5( String target )
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance( MD5_MODE );
            byte[] array = md.digest( target.getBytes() );
            StringBuffer sb = new StringBuffer();
            for( int i = 0; i<array.length; i++ )
            {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a
                // zero-padded pair. For example, byte 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append( Integer.toHexString( ( array[i]&0xFF )|0x100 ).substring( 1, 3 ) );
            }
            return sb.toString();
        }
        catch( java.security.NoSuchAlgorithmException e )
        {
            DebugLog.w( TAG, e.getMessage() );
        }
        return null;
    }

    private static String convertToHex( byte[] data )
    {
        StringBuilder buf = new StringBuilder();
        for( byte b : data )
        {
            // Emits the high nibble and then the low nibble: the do-while runs twice, and halfbyte
            // switches to b & 0x0F after the first pass. For example, 0x3F gives '3' and then 'f'.
            int halfbyte = ( b>>>4 )&0x0F;
            int two_halfs = 0;
            do
            {
                buf.append( ( 0<=halfbyte )&&( halfbyte<=9 ) ? ( char )( '0'+halfbyte )
                        : ( char )( 'a'+( halfbyte-10 ) ) );
                halfbyte = b&0x0F;
            }
            while( two_halfs++<1 );
        }
        return buf.toString();
    }

    private static String encryptToSHA1( String target )
    {
        MessageDigest md = null;
        try
        {
            md = MessageDigest.getInstance( SHA1_MODE );
        }
        catch( NoSuchAlgorithmException e )
        {
            DebugLog.w( TAG, e.getMessage() );
        }
        try
        {
            // ISO-8859-1 maps each char to one byte, so target.length() equals the byte count. The
            // Base64 input from beginEncryption is ASCII, so no character is lost.
            md.update( target.getBytes( "iso-8859-1" ), 0, target.length() );
        }
        catch( UnsupportedEncodingException e )
        {
            DebugLog.w( TAG, e.getMessage() );
        }

        byte[] sha1hash = md.digest();
        return convertToHex( sha1hash );
    }


    /**
     * Encode String to Base64
     *
     * @param text
     * @return base64Text
     */
    public static String encryptToBase64( String text )
    {
        byte[] data = null;
        try
        {
            // Java guarantees UTF-8 support, so the catch below is not reached in practice.
            data = text.getBytes( "UTF-8" );
        }
        catch( UnsupportedEncodingException e )
        {
            DebugLog.w( TAG, e.getMessage() );
        }

        return Base64.encodeToString( data, Base64.NO_WRAP );
    }

    /**
     * Decodes the given Base64 string into UTF-8 text
     *
     * @param textBase64
     * @return
     */
    public static String getDecryptedCredential( String textBase64 )
    {
        String decryptedText = null;
        // Base64.DEFAULT decoding accepts input with or without line breaks, so NO_WRAP output
        // from encryptToBase64 decodes too. Malformed input throws IllegalArgumentException, which
        // is not caught here.
        byte[] data1 = Base64.decode( textBase64, Base64.DEFAULT );
        try
        {
            decryptedText = new String( data1, "UTF-8" );
        }
        catch( UnsupportedEncodingException e )
        {
            e.printStackTrace();
        }
        return decryptedText;
    }
}
