/*
 * Describes one firmware package: its name, type, archive URL, optional patch URL and C defines.
 * File names are taken from the URL and patch strings through FileUtils.getFileName, and versions
 * are read from those names with a regular expression. getLatestVersion prefers the patch version
 * whenever a patch is set.
 */
package fr.ac6.mcu.ide.core;

import fr.ac6.mcu.ide.utils.FileUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Firmware implements ICDefined {
	public static String ELEMENT_NAME = "firmware";
	public static String NAME = "name";
	public static String URL = "url";
	public static String PATCH = "patch";
	public static String CDEFINES = "CDefines";
	public static String TYPE = "type";

	private String name;
	private String type;
	private ArrayList<CDefine> listCDefines;
	private String url;
	private String patch;

	public Firmware() {
		listCDefines = new ArrayList<CDefine>();
	}

	public Firmware(String name, String type) {
		this();
		setName( name );
		setType( type );
	}

	/**
	 * Copies the parent's fields without chaining to this(). The C define list is the parent's own
	 * list object, so both firmwares share it.
	 */
	public Firmware(Firmware parent) {
		setName( parent.getName() );
		setType( parent.getType() );
		setUrl( parent.getUrl() );
		setPatch( parent.getPatch() );
		setListCDefines( parent.getListCDefines() );
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPatch() {
		return patch;
	}

	public void setPatch(String patch) {
		this.patch = patch;
	}

	/**
	 * Only null counts as no patch. With an empty patch string, getLatestVersion still picks the
	 * patch path and returns null, because getPatchFileName gives null for an empty string.
	 */
	public boolean hasPatch() {
		if( this.patch != null ) {
			return true;
		}
		return false;
	}

	@Override
	public ArrayList<CDefine> getListCDefines() {
		return listCDefines;
	}

	@Override
	public void setListCDefines(ArrayList<CDefine> listCDefines) {
		this.listCDefines = listCDefines;
	}

	/**
	 * Get the file name of the firmware archive
	 * 
	 * @return The name of the file
	 */
	public String getFileName() {
		if( getUrl() != null && !getUrl().isEmpty() ) {
			return FileUtils.getFileName( getUrl() );
		}
		return null;
	}

	public String getPatchFileName() {
		if( getPatch() != null && !getPatch().isEmpty() ) {
			return FileUtils.getFileName( getPatch() );
		}
		return null;
	}

	public String getVersion() {
		if( getFileName() != null ) {
			// Looks for v or V and a digit, then digits and dots, right before a final extension
			// without a dot. "fw_V1.4.0.zip" yields "V1.4.0", while "fw_V1.4.0.tar.gz" yields null
			// because ".tar" blocks the match.
			Pattern pattern = Pattern.compile( "([vV][0-9][0-9.]*)\\.[^./]+$" );
			Matcher matcher = pattern.matcher( getFileName() );
			if( matcher.find() ) {
				return matcher.group( 1 );
			}
		}
		return null;
	}

	public String getPatchVersion() {
		if( getPatchFileName() != null ) {
			// Same pattern as getVersion, applied to the patch file name.
			Pattern pattern = Pattern.compile( "([vV][0-9][0-9.]*)\\.[^./]+$" );
			Matcher matcher = pattern.matcher( getPatchFileName() );
			if( matcher.find() ) {
				return matcher.group( 1 );
			}
		}
		return null;
	}

	public String getLatestVersion() {
		// If the patch file name carries no version, this returns null even when the archive name
		// has one.
		if( hasPatch() ) {
			return getPatchVersion();
		}
		return getVersion();
	}

}
