package com.solsatra.android2d.iap.util;

import com.solsatra.android2d.iap.PurchaseHandler;

/**
 * Static helpers for a block cipher over int arrays, plus byte, int and hex conversions. Ints are
 * packed little-endian: byte i sits in int i/4.
 */
public class XteaCipher implements PurchaseHandler
{
	static final char[] HEX_DIGITS = 
	{
		'0', '1', '2', '3', 
		'4', '5', '6', '7',
		'8', '9', 'A', 'B',
		'C', 'D', 'E', 'F' 
	};

  /**
   * Encrypt the bytes according to the specified key and return the encrypted bytes.
   *
   * @param buf A byte array containing the data to be encrypted
   * @param key The encryption key
   * @return The encrypted bytes
   */
  public static byte[] encrypt( byte[] buf, String key )
  {
	// The key string is turned into bytes with the platform default charset, so a non-ASCII key
	// must be encoded the same way on both sides.
	return encryptBytes( buf,
           	( ( key == null ) || ( "".equals( key ) ) )
      		? null
      		: key.getBytes() );
  }  

  /**
   * Encrypt the bytes according to the specified key and return the encrypted bytes.
   *
   * @param buf A byte array containing the data to be encrypted
   * @param key A byte array containing the encryption key
   * @return The encrypted bytes
   */

  public static byte[] encryptBytes( byte[] buf, byte[] key )
  {
    if ( buf.length == 0 )
      return buf;
    // The original byte count is appended as an extra int so decryption can drop the padding. For
    // example, 5 bytes become 2 data ints plus 1 length int, giving 12 output bytes.
    int[] bufInts = bytesToInts( buf, true, null );
    int[] keyInts = bytesToInts( key, false, null );
    return intsToBytes( encodeBlocks( bufInts, keyInts ), false, null );
  }
  
  /**
   * Decrypt the bytes according to the specified key and return the decrypted bytes.
   *
   * @param buf A byte array containing the data to be decrypted
   * @param key The decryption key
   * @return The decrypted bytes
   */
  
  public static byte[] decrypt( byte[] buf, String key )
  {
  	return decryptBytes( buf,
           		( ( key == null ) || ( "".equals( key ) ) ) 
	      		? null 
	      		: key.getBytes() );
  }

  /**
   * Decrypt the bytes according to the specified key and return the decrypted bytes.
   *
   * @param buf A byte array containing the data to be decrypted
   * @param key A byte array containing the decryption key
   * @return The decrypted bytes
   */

  public static byte[] decryptBytes( byte[] buf, byte[] key )
  {
    // Null or empty input is returned as the same reference.
    if ( ( buf == null ) || ( buf.length == 0 ) )
      return buf;
    // A length that is not a multiple of 4 is zero-padded up to whole ints.
    int[] bufInts = bytesToInts( buf, false, null );
    int[] keyInts = bytesToInts( key, false, null );
    // The last decrypted int holds the original byte count. intsToBytes returns null when that
    // count exceeds the available bytes, which a wrong key or damaged data can produce.
    return intsToBytes( decodeBlocks( bufInts, keyInts ), true, null );
  }
		
	/**
	 * Encrypt the ints according to the specified key.
	 *
	 * @param buf An int array containing the data to be encrypted
	 * @param key The encryption key
	 * @return The encrypted ints
	 */
	
	public static int[] encryptInts( int[] buf, String key )
	{
		// Works in place: buf itself is encrypted and returned, and no length int is added.
		return encodeBlocks( buf, 
                    toInts( ( ( key == null ) || ( "".equals( key ) ) ) 
            	 		 ? null 
			             : key.getBytes() ) );
	}

  	/**
   	 * Decrypt the ints according to the specified key.
   	 *
     * @param buf An int array containing the data to be decrypted
     * @param key The decryption key
     * @return The decrypted ints
     */

  	public static int[] decryptInts( int[] buf, String key )
  	{
    	// Decrypts buf in place; the key must give the same bytes it gave at encryption.
    	return decodeBlocks( buf,
                          toInts( ( ( key == null ) || ( "".equals( key ) ) )
			                       ? null
			                       : key.getBytes() ) );
  	}

	 /**
	  * Convert a hex-encoded string into a byte array.
	  */
    public static byte[] hexToBytes( String hex )
    {
       	// Any failure, including a non-hex digit or a null string, yields null.
       	byte[] data = null;
       	try
		{
			// Two hex digits per byte, so a trailing odd character is ignored: "ABC" gives one
			// byte.
			data = new byte[hex.length() >> 1];
			for ( int i = 0; i < data.length; i++ )
			{
				data[i] = (byte)( Integer.parseInt( hex.substring( 2 * i, 2 * i + 2 ), 16 ) & 0xFF );
			}
		}
		catch ( Exception ex ) 
		{
			data = null;
		}
      	
      	return data;
   	} 

   	/**
    * Convert an int array into a byte array.
     */
    public static byte[] toBytes( int[] ar )
    {
       	return intsToBytes( ar, false, null );
    }

   	/**
    * Convert a byte array into a hex-encoded string.
    */
   	public static String bytesToHex( byte[] ar )
   	{
    	// Output is upper-case, two digits per byte.
    	StringBuffer sb = new StringBuffer( ar.length << 1 );

    	for ( int i = 0; i < ar.length; i++ )
    	{
    		// The shift sign-extends the byte, so the mask keeps only the high nibble; byte 0xFF
    		// gives "FF".
    		sb.append( HEX_DIGITS[( ar[i] >> 4 ) & 0xF] );
    		sb.append( HEX_DIGITS[ar[i] & 0xF] );
    	}

    	return sb.toString();
    }

    /**
     * Convert an int array into a byte array, specifying whether the last entry holds the original length
     *
     * @param ar The int array to be encoded into a byte array
     * @param includesLen Set to true if an indication of the length of the encrypted array is at the end
     * @param defaultBytes The buffer to be used, set to null to allocate a new one
     * @return A byte array containing the encoded data
     */
  
    public static byte[] intsToBytes( int[] ar, boolean includesLen, byte[] defaultBytes )
    {
      int totalLen = ar.length << 2;
      int len = totalLen;
      byte[] mb = null;
      if ( includesLen )
      {
        // The stored count covers only the original bytes, so padding and the length int itself
        // are dropped.
        len = ar[ar.length - 1];
        if ( len > totalLen )
            return null;
      }
      // A supplied buffer must hold at least len bytes; entries past len are left untouched.
      if ( defaultBytes == null )
        mb = new byte[len];
      else
        mb = defaultBytes;
      for ( int i = 0; i < len; i++ )
      {
        // For example, int 0x0201 yields bytes 01 then 02.
        mb[i] = (byte)( ( ar[ i >>> 2 ] >>> ( ( i & 3 ) << 3 ) ) & 0xFF );
      }
      return mb;
    }
    
    /**
     * Convert a byte array into an int array, specifying whether to include a length entry to be able to rebuild the original size later
     *
     * @param mb The byte array to be encoded into an int array
     * @param includesLen Set to true to include an indication of the length of the encoded array at the end
     * @param defaultInts The buffer to be used, set to null to allocate a new one
     * @return An int array containing the encoded data
     */

    public static int[] bytesToInts ( byte[] mb, boolean includesLen, int[] defaultInts )
    {
    
      int[] ai = null;
      // Rounds up: 5 bytes need 2 ints.
      int length = ( ( mb.length & 3 ) == 0 )  ? mb.length >>> 2 : ( mb.length >>> 2 ) + 1 ;
      if ( includesLen )
      {
        // A supplied buffer needs length + 1 slots in this branch and length slots otherwise.
        if ( defaultInts == null )
          ai = new int[length + 1];
        else
          ai = defaultInts;
        ai[length] = mb.length;
      }
      else
      {
        if ( defaultInts == null )
          ai = new int[length];
        else
          ai = defaultInts;    
      }

      for ( int i = 0, len = mb.length; i < len; i++ )
      {
        // Bytes are OR-ed in, so a supplied buffer must start zero-filled.
        ai[i >>> 2] |= ( mb[i] & 0xFF ) << ( ( i & 3 ) << 3 );
      }
      return ai;
    }
       
    /**
     * Encrypt the blocks according to the specified key.
     *
     * @param v The array containing the blocks to be encrypted
     * @param k The encryption key
     * @return The encrypted blocks
     */

    public static int[] encodeBlocks( int v[], int k[] )
    {
      // Arrays of fewer than 2 ints are returned unencrypted. Otherwise v is modified in place and
      // returned.
      int n = v.length - 1;
      if ( n < 1 )
        return v;

      // A short key is zero-padded to 4 ints. Only the first 4 ints (16 bytes) of a longer key are
      // used, because indices are p & 3 ^ e.
      if ( k.length < 4 )
      {
        int[] nk = new int[4];
        System.arraycopy( k, 0, nk, 0, k.length );
        k = nk;
      }
      int z = v[n];

      int sum = 0;
      // Must equal the constant in decodeBlocks or decryption will not match.
      int DELTA = (int)0x9E3779B9;
      int e, y = v[0];
      int y2;
      // Short arrays get more rounds: 2 ints give 32 rounds, 4 ints give 19.
      int rounds = ( 52 / ( n + 1 ) ) + 6;
      while ( rounds-- > 0 )
      {
        sum += DELTA;
        // e selects which key word each position uses in this round.
        e = ( sum >>> 2 ) & 3;
        for ( int p = 0; p < n; p++ )
        {
          y2 = v[p + 1];
          v[p] += ( ( z >>> 5 ) ^ ( y2 << 2 ) ) + ( ( y2 >>> 3 ) ^ ( z << 4 ) ) ^ ( sum ^ y2 ) + ( k[ p & 3 ^ e] ^ z );
          z = v[p];
        }
        // The last word wraps around and mixes with v[0].
        y2 = v[0];
        v[n] += ( (z >>> 5) ^ ( y2 << 2 ) ) + ( ( y2 >>> 3 ) ^ ( z << 4 ) ) ^ ( sum ^ y2 ) + ( k[ n & 3 ^ e ] ^ z );
        z = v[n];
      }
      return v;
    }
     
    /**
     * Decrypt the blocks according to the specified key.
     *
     * @param v The array containing the blocks to be decrypted
     * @param k The decryption key
     * @return The decrypted blocks
     */

    public static int[] decodeBlocks( int v[], int k[] )
    {
      int n = v.length - 1;
      if ( n < 1 )
        return v;
      if ( k.length < 4 )
      {
        int[] nk = new int[4];
        System.arraycopy( k, 0, nk, 0, k.length );
        k = nk;
      }
      // Decryption walks the words in the reverse order of encodeBlocks.
      int z = v[0];
      int sum;
      int DELTA = (int)0x9E3779B9;
      int e, z2, y = v[n];
      int rounds = ( 52 / ( n + 1 ) ) + 6;

      // Overflow wraps, and subtracting DELTA rounds times brings sum back to exactly 0. DELTA is
      // odd and rounds is at most 32, so the start value is never 0 and the loop runs exactly
      // rounds times.
      sum = rounds * DELTA;    
  
      while ( sum != 0 )
      {
  
        e = ( sum >>> 2 ) & 3;
        // Words are undone from last to first, with v[0] last, which mirrors encodeBlocks.
        for ( int p = n; p > 0; p-- )
        {
          z2 = v[p - 1];
          z = v[p] -= ( ( z2 >>> 5 ) ^ ( z << 2 ) ) + ( ( z >>> 3 ) ^ ( z2 << 4 ) )
               ^ ( sum ^ z ) + ( ( k[( p & 3 ) ^ e] ^ z2 ) );     
        }
        z2 = v[n];
        z = v[0] -= ( ( (z2 >>> 5) ^ (z << 2) ) + ( ( z >>> 3 ) ^ ( z2 << 4 ) ) ^ ( sum ^ z ) + ( k[( 0 & 3 ) ^ e] ^ z2 ) );
        
        sum -= DELTA;
      }
      return v;
    }

    public static int[] toInts( byte[] mb )
    {
      return bytesToInts( mb, false, null );
    }
}
