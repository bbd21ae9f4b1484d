/*
 * Creates, stores and uses an RSA key pair for signing. generateKeys makes a pair only when the
 * private or public key row is missing from the database. It saves both keys as Base64 text, plus
 * an XML form of the public key, and keeps them in fields. sign and getPublicKeyXml use the
 * in-memory keys, loading them from the stored rows when the fields are null. On a fresh instance
 * they therefore depend on the rows that generateKeys wrote earlier. Checked crypto and XML errors
 * are printed rather than thrown.
 */
package com.gardalio.mobile.android.security;

import com.gardalio.mobile.android.bizdata.DataType;
import com.gardalio.mobile.android.database.DataObject;
import com.gardalio.mobile.android.database.DatabaseAccessObject;
import com.gardalio.mobile.android.database.RsaKeyData;
import com.gardalio.mobile.android.interfaces.DatabaseAccessInterface;
import com.gardalio.mobile.android.interfaces.Payload;

import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RsaKeyManager implements Payload {

	private java.security.Signature signature;
	private KeyPairGenerator keyGenerator;
	private KeyPair keyPair;
	private PrivateKey privateKey;
	private PublicKey publicKey;
	/**
	 * Holds the XML form of the public key, with RSAKeyValue, Modulus and Exponent elements. It is
	 * set by generateKeys or built on first use by getPublicKeyXml.
	 */
	private String dotNetKeyXml;

	/**
	 * These are the row names under DataType.OTHER for the private key, the public key and the XML
	 * public key. generateKeys, removeStoredKeys and the loaders all look rows up by these names.
	 */
	private final String  privateKeyDbKeyName ="RsaPrivateKeyDbKey";
	private final String  publicKeyDbKeyName ="RsaPublicKeyDbKey";
	private final String  dotNetDbKeyName = "RsaDotNetDbKey";
	
	public RsaKeyManager() {
		try {
			signature = java.security.Signature.getInstance("SHA1withRSA");
		} catch (NoSuchAlgorithmException e) {
			System.out.println(e.getMessage() + "");
		}

	}

	/**
	 * mode is the key size in bits passed to KeyPairGenerator.initialize. A pair is made only when
	 * the private or public key row is missing, so a call with both rows present does nothing,
	 * whatever the mode. The XML row is not part of that check.
	 */
	@Override
	public void generateKeys(final int mode)  {
		//db retrieve schematic
		final DatabaseAccessInterface<DataObject> dbService = DatabaseAccessObject
				.getInstance();
		final RsaKeyData privateKeyObject = dbService.getDataObject(DataType.OTHER,privateKeyDbKeyName, RsaKeyData.class);
		final RsaKeyData publicKeyObject = dbService.getDataObject(DataType.OTHER,publicKeyDbKeyName, RsaKeyData.class);

		if((privateKeyObject==null)||(publicKeyObject==null)){
			try{
			System.out.println("Generating Keys");
			keyGenerator = KeyPairGenerator.getInstance("RSA");
			keyGenerator.initialize(mode);
			keyPair = keyGenerator.genKeyPair();
			privateKey = keyPair.getPrivate();
			publicKey = keyPair.getPublic();
			
			byte[] privateKeyBuffer = privateKey.getEncoded();
			byte[] publicKeyBuffer = publicKey.getEncoded();
			// All three old rows are cleared before inserting, so a leftover public key or XML row
			// from an earlier pair does not sit beside the new private key.
			removeStoredKeys();
			// Both keys are stored as Base64 text of their getEncoded bytes. loadPrivateKey and
			// loadKeyPair rebuild them with PKCS8EncodedKeySpec and X509EncodedKeySpec, using the
			// same flag value.
			String privateStr=Base64.encodeToString(privateKeyBuffer, 2);
			String publicStr = Base64.encodeToString(publicKeyBuffer, 2);
			storeKey(privateStr.getBytes() , privateKeyDbKeyName);
			storeKey(publicStr.getBytes(), publicKeyDbKeyName);
			// The XML form is both cached in the field and stored, so getPublicKeyXml on this
			// instance returns it without a database read.
			dotNetKeyXml = toXmlString((RSAPublicKey) publicKey);
			storeKey(dotNetKeyXml.getBytes(), dotNetDbKeyName);
			}catch(NoSuchAlgorithmException e){
				System.out.println("No such algorithm. Please check the JDK version."+e.getCause());
			} catch ( ParserConfigurationException e) {
				System.out.println(e);
			} catch ( TransformerException e) {
				System.out.println(e);
			}
		}
	}

	@Override
	public String getPublicKeyXml()  {
		// On a fresh instance the cache is empty, so the XML is rebuilt from the stored Base64
		// keys rather than read from the XML row. If building fails, null is returned and a later
		// call tries again.
		if (dotNetKeyXml == null) {
			loadKeyPair();
			try {
				dotNetKeyXml = toXmlString((RSAPublicKey) publicKey);
			} catch ( ParserConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerException e) {
				e.printStackTrace();
			}
		}
		return dotNetKeyXml;
	}

	@Override
	public String sign(byte[] payload) {
		// Only the private key row is loaded here; later calls reuse the field.
		if (privateKey == null) {
			loadPrivateKey();
		}
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(privateKey);
			sig.update(payload);
			byte[] rsaEncrypt = sig.sign();
			// The raw signature is 256 bytes for a 2048-bit key and becomes Base64 text here. Any
			// failure, or an empty result, ends in null.
			String cipher = Base64.encodeToString(rsaEncrypt, 2);
			if ((cipher != null) && (cipher.length() > 0)) {
				return cipher;
			}
		} catch (NoSuchAlgorithmException e) {
			System.out.println(e);
		} catch (InvalidKeyException e) {
			System.out.println("Invalid Key file.Please check the key file path"
					+ e.getCause());
		} catch (SignatureException e) {
			System.out.println(e);
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	/**
	 * Each of the three rows is deleted only if it exists. The in-memory key fields and cached XML
	 * are left as they were.
	 */
	public void removeStoredKeys() {
		//db retrieve schematic
		final DatabaseAccessInterface<DataObject> dbService = DatabaseAccessObject
				.getInstance();
		final RsaKeyData privateKeyObject = dbService.getDataObject(DataType.OTHER,privateKeyDbKeyName, RsaKeyData.class);
		final RsaKeyData publicKeyObject = dbService.getDataObject(DataType.OTHER,publicKeyDbKeyName, RsaKeyData.class);
		final RsaKeyData dotNetKeyObject = dbService.getDataObject(DataType.OTHER,dotNetDbKeyName, RsaKeyData.class);

		if(privateKeyObject!=null){
			dbService.removeDataObject(DataType.OTHER,privateKeyDbKeyName);
		}
		if(publicKeyObject!=null){
			dbService.removeDataObject(DataType.OTHER,publicKeyDbKeyName);
		}
		if(dotNetKeyObject!=null){
			dbService.removeDataObject(DataType.OTHER,dotNetDbKeyName);
		}
		
	}

	private Document buildKeyXml(final RSAPublicKey rsaPublicKey)
			throws ParserConfigurationException {

		final DocumentBuilderFactory dbFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder dBuilder;

		dBuilder = dbFactory.newDocumentBuilder();
		final Document document = dBuilder.newDocument();
		// the base root element
		final Element rootElement = document.createElement("RSAKeyValue");
		document.appendChild(rootElement);
		// Public key section
		final Element modulusElement = document.createElement("Modulus");
		rootElement.appendChild(modulusElement);
		// BigInteger.toByteArray gives two's complement bytes. A 2048-bit modulus with its top bit
		// set therefore comes out as 257 bytes led by a 0x00 sign byte, and stripping leaves the
		// 256 magnitude bytes.
		byte[] modulusBuffer = rsaPublicKey.getModulus().toByteArray();
		modulusBuffer = stripLeadingZeros(modulusBuffer);

		final String modulusBase64 = new String(Base64.encodeToString(
				modulusBuffer, 2));
		final Node modulusElementText = document
				.createTextNode(modulusBase64);
		modulusElement.appendChild(modulusElementText);

		final Element exponentElement = document.createElement("Exponent");
		rootElement.appendChild(exponentElement);

		// The exponent is not stripped. For 65537, toByteArray gives the three bytes 01 00 01 with
		// no sign byte, which encode as AQAB.
		byte[] exponentBuffer = rsaPublicKey.getPublicExponent().toByteArray();
		final String exponentBase64 = new String(Base64.encodeToString(
				exponentBuffer, 2));
		final Node exponentElementText = document
				.createTextNode(exponentBase64);
		exponentElement.appendChild(exponentElementText);

		return document;
	}

	private String toXmlString(final RSAPublicKey rsaPublicKey) throws ParserConfigurationException, TransformerException {
		String xmlCsp = null;
			final Document document = buildKeyXml(rsaPublicKey);
			final Transformer tf = TransformerFactory.newInstance()
					.newTransformer();
			// Without the declaration the string starts directly with the RSAKeyValue element.
			tf.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			final StringWriter writer = new StringWriter();
			tf.transform(new DOMSource(document), new StreamResult(writer));
			xmlCsp = writer.getBuffer().toString();
		return xmlCsp;
	}

	/**
	 * Example: {0,0,5,7} leaves lastZero at 1, so the copy is {5,7}. With no leading zero,
	 * lastZero stays -1 and the whole array is copied. An all-zero array gives an empty one.
	 */
	private byte[] stripLeadingZeros(final byte[] in) {
		int lastZero = -1;
		for (int i = 0; i < in.length; i++) {
			if (in[i] != 0) {
				break;
			}
			lastZero = i;
		}
		byte[] tmp = new byte[in.length - (lastZero + 1)];
		System.arraycopy(in, lastZero + 1, tmp, 0, tmp.length);
		return tmp;
	}

	/**
	 * Wraps the bytes and the current time in an RsaKeyData row stored under name, and returns the
	 * result of the insert.
	 */
	private boolean storeKey(final byte[] key,final String name) {
		boolean storeSuccess = false;
		//db store schematic
		final RsaKeyData keyObject = new RsaKeyData(key, new Date());
		storeSuccess = DatabaseAccessObject.getInstance().insertDataObject(
				DataType.OTHER, name, keyObject);
		return storeSuccess;
	}

	/**
	 * Returns the raw bytes of the named row, or null when no row exists.
	 */
	private byte[] loadKey(final String name) {
		//db retrieve schematic
		final DatabaseAccessInterface<DataObject> dbService = DatabaseAccessObject
				.getInstance();
		final RsaKeyData keyObject = dbService.getDataObject(DataType.OTHER,
				name, RsaKeyData.class);
		if (keyObject != null) {
			return keyObject.getRsaKey();
		} else {
			return null;
		}
	}

	private byte[] loadPrivateKeyBytes() {
			return loadKey(privateKeyDbKeyName);
	}

	private byte[] loadPublicKeyBytes() {
			return loadKey(publicKeyDbKeyName);
	}

	/**
	 * Rebuilds only the private key from its Base64 PKCS#8 row. On a key-spec or algorithm error
	 * it prints the error, and privateKey keeps its old value.
	 */
	private void loadPrivateKey() {
		try {
			final byte[] privateBuffer = Base64.decodeString(
					new String(loadPrivateKeyBytes()), 2);
			final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			final PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(
					privateBuffer);
			privateKey = keyFactory.generatePrivate(privateKeySpec);
			
		} catch (InvalidKeySpecException e) {
			System.out
					.println("Invalid Key Specs. Not valid Key files." + e.getCause());
		} catch (NoSuchAlgorithmException e) {
			System.out
					.println("There is no such algorithm. Please check the JDK ver." + e.getCause());
		}

	}

	/**
	 * Works like loadPrivateKey but also rebuilds the X.509 public key. Both rows must exist,
	 * since their bytes are turned into Strings before decoding.
	 */
	private void loadKeyPair() {
		try {
			final byte[] privateBuffer = Base64.decodeString(
					new String(loadPrivateKeyBytes()), 2);
			final byte[] publicBuffer = Base64.decodeString(
					new String(loadPublicKeyBytes()), 2);
			final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			final PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(
					privateBuffer);
			final X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(
					publicBuffer);
			privateKey = keyFactory.generatePrivate(privateKeySpec);
			publicKey = keyFactory.generatePublic(publicKeySpec);
		} catch (InvalidKeySpecException e) {
			System.out
					.println("Invalid Key Specs. Not valid Key files." + e.getCause());
		} catch (NoSuchAlgorithmException e) {
			System.out
					.println("There is no such algorithm. Please check the JDK ver." + e.getCause());
		}

	}

}
