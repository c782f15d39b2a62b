/*
 * Loads a target definition XML file into four lists held by the instance, and separately writes
 * one board to a file of its own. parse dispatches each direct child of the root on its tag name.
 * Nested memories, firmwares and C defines are read by the parseX helpers, which find container
 * elements named by listName and then the item elements inside them. Optional values come back as
 * null through getAttribute and are skipped by setAttribute on write. Lists are never cleared, so
 * each parse call appends to what earlier calls read, and the getters hand out those same lists.
 */
package fr.ac6.mcu.ide.parser;

import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.core.CDefine;
import fr.ac6.mcu.ide.core.Family;
import fr.ac6.mcu.ide.core.Firmware;
import fr.ac6.mcu.ide.core.Mcu;
import fr.ac6.mcu.ide.core.Memory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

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
import org.xml.sax.SAXException;

/**
 * Reads and writes target definition files: a root element holding server, family, mcu and board
 * elements. Scalar fields are attributes; memories, firmwares and C defines are child elements.
 */
public class TargetsParser {

	/**
	 * Used only when writing; parse takes whatever element is the document root without checking
	 * its name.
	 */
	public static String ROOT_ELEMENT = "targets"; //$NON-NLS-1$
	public static String SERVER = "server"; //$NON-NLS-1$
	public static String SERVER_URL = "url"; //$NON-NLS-1$

	/**
	 * File read by parse; createBoard is static and does not use it.
	 */
	private String path;
	private ArrayList<Family> listFamilies = new ArrayList<Family>();
	private ArrayList<Mcu> listMcus = new ArrayList<Mcu>();
	private ArrayList<Board> listBoards = new ArrayList<Board>();
	private ArrayList<String> listServers = new ArrayList<String>();

	public TargetsParser(String path) {
		this.path = path;
	}

	public void parse() throws IOException, ParserConfigurationException, SAXException {
		// The whole file is parsed before any list is touched, so a missing or malformed file
		// throws out of parse and leaves the lists as they were.
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new File( path ) );
		// A null name means every child element; tags matching none of the branches below are
		// skipped, and text or comment nodes never reach the loop.
		for( Element element : getChildren( doc.getDocumentElement(), null ) ) {
			String tag = element.getTagName();
			if( tag.equals( SERVER ) ) {
				// Read straight from the DOM rather than through getAttribute, so a server without
				// a url does not turn into null.
				listServers.add( element.getAttribute( SERVER_URL ) );
			}
			else if( tag.equals( Family.ELEMENT_NAME ) ) {
				Family family = new Family( getAttribute( element, Family.ELEMENT_ATTR ) );
				family.setName( getAttribute( element, Family.NAME ) );
				// Set only when present, so setFamilyId never receives null, unlike the setters
				// fed by getAttribute.
				if( element.hasAttribute( Family.FAMILY_ID ) ) {
					family.setFamilyId( element.getAttribute( Family.FAMILY_ID ) );
				}
				// Families carry firmwares and C defines but no memories.
				family.setListFirmwares( parseFirmwares( element, Family.FIRMWARES ) );
				family.setListCDefines( parseCDefines( element, Family.CDEFINES ) );
				listFamilies.add( family );
			}
			else if( tag.equals( Mcu.ELEMENT_NAME ) ) {
				Mcu mcu = new Mcu( getAttribute( element, Mcu.ELEMENT_ATTR ) );
				mcu.setName( getAttribute( element, Mcu.NAME ) );
				mcu.setFamilyId( getAttribute( element, Mcu.FAMILY_ID ) );
				mcu.setCore( getAttribute( element, Mcu.CORE ) );
				mcu.setFpu( getAttribute( element, Mcu.FPU ) );
				mcu.setDieId( getAttribute( element, Mcu.DIE_ID ) );
				mcu.setPackage( getAttribute( element, Mcu.PACKAGE ) );
				mcu.setListMemories( parseMemories( element, Mcu.MEMORIES ) );
				mcu.setListFirmwares( parseFirmwares( element, Mcu.FIRMWARES ) );
				mcu.setListCDefines( parseCDefines( element, Mcu.CDEFINES ) );
				listMcus.add( mcu );
			}
			else if( tag.equals( Board.ELEMENT_NAME ) ) {
				Board board = new Board( getAttribute( element, Board.ELEMENT_ATTR ) );
				board.setName( getAttribute( element, Board.NAME ) );
				board.setMcuId( getAttribute( element, Board.MCU_ID ) );
				board.setDbgDEV( getAttribute( element, Board.DBG_DEV ) );
				board.setDbgIF( getAttribute( element, Board.DBG_IF ) );
				board.setListMemories( parseMemories( element, Board.MEMORIES ) );
				board.setListFirmwares( parseFirmwares( element, Board.FIRMWARES ) );
				board.setListCDefines( parseCDefines( element, Board.CDEFINES ) );
				listBoards.add( board );
			}
		}
	}

	private static ArrayList<Memory> parseMemories(Element parent, String listName) {
		ArrayList<Memory> list = new ArrayList<Memory>();
		// Example: a parent holding two container elements of that name, each with two memory
		// items, yields four memories in file order; with no container the result is an empty
		// list, never null.
		for( Element listElement : getChildren( parent, listName ) ) {
			for( Element element : getChildren( listElement, Memory.ELEMENT_NAME ) ) {
				Memory memory = new Memory( getAttribute( element, Memory.NAME ), getAttribute( element, Memory.TYPE ) );
				memory.setAddress( getAttribute( element, Memory.ADDRESS ) );
				memory.setSize( getAttribute( element, Memory.SIZE ) );
				memory.setAlgo( getAttribute( element, Memory.ALGO ) );
				memory.setPageSize( getAttribute( element, Memory.PAGE_SIZE ) );
				if( element.hasAttribute( Memory.MIN_ALIGN ) ) {
					memory.setMinAlign( element.getAttribute( Memory.MIN_ALIGN ) );
				}
				if( element.hasAttribute( Memory.BUS_SIZE ) ) {
					// Integer.decode takes decimal, 0x or # hex and leading-zero octal, so "0x10"
					// gives 16 and "010" gives 8; a non-numeric value throws NumberFormatException
					// out of parse.
					memory.setBusSize( Integer.decode( element.getAttribute( Memory.BUS_SIZE ) ) );
				}
				if( element.hasAttribute( Memory.NB_CHIPS ) ) {
					memory.setNbChips( Integer.decode( element.getAttribute( Memory.NB_CHIPS ) ) );
				}
				list.add( memory );
			}
		}
		return list;
	}

	private static ArrayList<Firmware> parseFirmwares(Element parent, String listName) {
		ArrayList<Firmware> list = new ArrayList<Firmware>();
		for( Element listElement : getChildren( parent, listName ) ) {
			for( Element element : getChildren( listElement, Firmware.ELEMENT_NAME ) ) {
				Firmware firmware = new Firmware( getAttribute( element, Firmware.NAME ), getAttribute( element, Firmware.TYPE ) );
				firmware.setUrl( getAttribute( element, Firmware.URL ) );
				firmware.setPatch( getAttribute( element, Firmware.PATCH ) );
				// A firmware's own defines sit under the firmware element, apart from the defines
				// of the family, MCU or board that holds it.
				firmware.setListCDefines( parseCDefines( element, Firmware.CDEFINES ) );
				list.add( firmware );
			}
		}
		return list;
	}

	private static ArrayList<CDefine> parseCDefines(Element parent, String listName) {
		ArrayList<CDefine> list = new ArrayList<CDefine>();
		for( Element listElement : getChildren( parent, listName ) ) {
			for( Element element : getChildren( listElement, CDefine.ELEMENT_NAME ) ) {
				list.add( new CDefine( getAttribute( element, CDefine.NAME ), getAttribute( element, CDefine.VALUE ) ) );
			}
		}
		return list;
	}

	/**
	 * @return the child elements of that name, or all of them when name is null
	 */
	private static ArrayList<Element> getChildren(Element parent, String name) {
		ArrayList<Element> list = new ArrayList<Element>();
		// Walks direct children only, so same-named elements deeper in the tree are not picked up.
		for( Node node = parent.getFirstChild(); node != null; node = node.getNextSibling() ) {
			// Tag names are compared exactly, case included.
			if( node instanceof Element && (name == null || ((Element) node).getTagName().equals( name )) ) {
				list.add( (Element) node );
			}
		}
		return list;
	}

	/**
	 * @return the attribute value, or null when the attribute is absent
	 */
	private static String getAttribute(Element element, String name) {
		return element.hasAttribute( name ) ? element.getAttribute( name ) : null;
	}

	/**
	 * Writes the board definition to dir/<board id>.xml, creating dir.
	 */
	public static void createBoard(Board board, String dir) throws ParserConfigurationException, TransformerException {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement( ROOT_ELEMENT );
		doc.appendChild( root );

		Element element = doc.createElement( Board.ELEMENT_NAME );
		// Goes through setAttribute, so null fields leave the attribute out and read back as null
		// via getAttribute.
		setAttribute( element, Board.ELEMENT_ATTR, board.getId() );
		setAttribute( element, Board.NAME, board.getName() );
		setAttribute( element, Board.MCU_ID, board.getMcuId() );
		setAttribute( element, Board.DBG_DEV, board.getDbgDEV() );
		setAttribute( element, Board.DBG_IF, board.getDbgIF() );
		// Only scalar fields are written: the board's memories, firmwares and defines are left
		// out, so parsing this file back gives them as empty lists.
		root.appendChild( element );

		File dirFile = new File( dir );
		// The result of mkdirs is not checked; it also returns false when dir already exists.
		dirFile.mkdirs();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty( OutputKeys.INDENT, "yes" ); //$NON-NLS-1$
		// The target is dir/<id>.xml, so id "board1" gives dir/board1.xml; INDENT asks the
		// transformer for indented output.
		transformer.transform( new DOMSource( doc ), new StreamResult( new File( dirFile, board.getId() + ".xml" ) ) ); //$NON-NLS-1$
	}

	/**
	 * Null values are not written.
	 */
	private static void setAttribute(Element element, String name, String value) {
		if( value != null ) {
			element.setAttribute( name, value );
		}
	}

	/**
	 * Returns the parser's own list, not a copy, so changes made by callers show in later reads.
	 */
	public ArrayList<Family> getListFamilies() {
		return listFamilies;
	}

	public ArrayList<Mcu> getListMcus() {
		return listMcus;
	}

	public ArrayList<Board> getListBoards() {
		return listBoards;
	}

	public ArrayList<String> getListServers() {
		return listServers;
	}
}
