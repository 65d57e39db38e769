/*
 * Reads a TrueType or OpenType font from bytes into a list of table objects, can cut it down to a
 * chosen set of characters, and writes it back as font bytes, Base64, a Type 42 PostScript font or
 * PDF font objects. Loading walks the table directory, wraps each table's byte range in a table
 * object and indexes it by its four-character tag, so later steps fetch tables by tag through
 * getTable. Subsetting rebuilds cmap, hmtx, glyf, head, loca, hhea and maxp together and then
 * recomputes every table offset, and the writers lay out header, directory and 4-byte-padded table
 * data in list order. Removing tables and subsetting both change the shared table list, the tag
 * index and the header's table count, which must stay in step.
 */
package com.braberex.util.graphics.ttf;

import com.braberex.std.Array;
import com.braberex.std.ArrayInt;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.system.Base64;
import com.braberex.system.Storage;
import com.braberex.system.Utf8;
import com.braberex.util.graphics.ttf.tables.OffsetSubtable;
import com.braberex.util.graphics.ttf.tables.TableCmap;
import com.braberex.util.graphics.ttf.tables.TableCvt;
import com.braberex.util.graphics.ttf.tables.TableGlyf;
import com.braberex.util.graphics.ttf.tables.TableHead;
import com.braberex.util.graphics.ttf.tables.TableHhea;
import com.braberex.util.graphics.ttf.tables.TableHmtx;
import com.braberex.util.graphics.ttf.tables.TableLoca;
import com.braberex.util.graphics.ttf.tables.TableMATH;
import com.braberex.util.graphics.ttf.tables.TableMaxp;
import com.braberex.util.graphics.ttf.tables.TableName;
import com.braberex.util.graphics.ttf.tables.TableTTF;
import com.braberex.util.json.JSon;
import com.braberex.util.type.Arrays;

public class TrueTypeFont {
	/**
	 * Each directory record is four 32-bit values (tag, checksum, offset, length), as written in
	 * getBytes, so it takes 16 bytes.
	 */
	private static final int TABLE_RECORD_ENTRY_SIZE = 16;
	private static final String CRLF = "\r\n";
	/**
	 * Set only by load; loadSimple and loadOpenType leave it null, so methods that read the header
	 * need a font loaded with load.
	 */
	private OffsetSubtable offsetSubtable;
	private Array<TableTTF> tables = new Array<>();
	/**
	 * Maps a four-character tag to its position in tables; removeTable rebuilds it because
	 * splicing shifts the positions of later tables.
	 */
	private Hash<Integer> tablesIndex = new Hash<>();

	/**
	 * Adds the header size, one 16-byte record per table and each table's bytes plus the zero
	 * padding getBytes writes after it, so it mirrors the layout getBytes produces.
	 */
	public int getSize() {
		int size = 0;
		for (TableTTF table : tables) {
			size += table.getBytes().length();
			// Counts j up until offset + len + j is a multiple of 4; a table at offset 228 with
			// length 54 ends at 282, so j stops at 2.
			for (int j = 0; (j + table.getOffset() + table.getLen()) % 4 > 0; j++) {
				size++;
			}
		}

		return offsetSubtable.getSize() + tables.length() * TABLE_RECORD_ENTRY_SIZE + size;
	}

	public Array<TableTTF> getTables() {
		return tables;
	}

	public void printTablesBasicInformation() {
		Std.trace(offsetSubtable);
		for (int i = 0; i < tables.length(); i++) {
			TableTTF table = tables.$(i);
			String tableLine = "[" + TrueTypeTools.getStringTag(table.getTag()) + " len:" + table.getLen() + " offset: " + table.getOffset() + " checkSum: " + table.getCheckSum() + "]";
			Std.trace(tableLine);
		}
	}

	/**
	 * Returns null when the font has no name table, for instance after removeTablesForPDF has
	 * dropped it.
	 */
	public String getName() {
		TableName name = getTableName();
		if (name == null) {
			return null;
		} else {
			return name.getName();
		}
		
	}

	public String getVersion() {
		TableName name = getTableName();
		if (name == null) {
			return null;
		} else {
			return name.getVersion();
		}
		
	}

	public String getLicense() {
		TableName name = getTableName();
		if (name == null) {
			return null;
		} else {
			return name.getLicense();
		}
		
	}

	public int getNChars() {
		return getTableCmap().getNChars();
	}

	public int[] getChars() {
		return getTableCmap().getChars();
	}

	private int getGlyphIndex(int charCode) {
		return getTableCmap().getGlyphIndex(charCode);
	}

	/**
	 * Reads only the name and cmap tables, parsing each at once; other directory entries are
	 * skipped and the header is not kept.
	 */
	public void loadSimple(Bytes data) {
		TrueTypeTools ttfEditor = TrueTypeTools.newReader(data);

		offsetSubtable = null;
		// The header fields other than the table count are read only to move the reader to the
		// first directory record.
		ttfEditor.readUInt32();
		int numTables = ttfEditor.readUInt16();
		ttfEditor.readUInt16();
		ttfEditor.readUInt16();
		ttfEditor.readUInt16();

		// Counts kept tables, so tablesIndex holds positions in tables rather than positions in
		// the directory.
		int tableI = 0;

		for (int i = 0; i < numTables; i++) {
            int tag = ttfEditor.readUInt32();
            int checkSum = ttfEditor.readUInt32();
            int offset = ttfEditor.readUInt32();
            int len = ttfEditor.readUInt32();

            TableTTF table = null;
            String stringTag = TrueTypeTools.getStringTag(tag);
            // Each table holds the slice of the whole file at its directory offset and length.
            Bytes bytesData = data.sub(offset, len);

            if (stringTag.equals("name")) {
				table = new TableName(tag, checkSum, offset, len, bytesData);
				readName((TableName) table);
			} else if (stringTag.equals("cmap")) {
				table = new TableCmap(tag, checkSum, offset, len, bytesData);
				readCmap((TableCmap) table);
			}

			if (table != null) {
				tables.push(table);
				tablesIndex.set(stringTag, tableI);
				tableI++;
			}
		}
	}

	/**
	 * Keeps every directory entry as a plain table object, except MATH, which is replaced by a
	 * parsed TableMATH.
	 */
	public void loadOpenType(Bytes data) {
		TrueTypeTools ttfEditor = TrueTypeTools.newReader(data);

		offsetSubtable = null;
		ttfEditor.readUInt32();
		int numTables = ttfEditor.readUInt16();
		ttfEditor.readUInt16();
		ttfEditor.readUInt16();
		ttfEditor.readUInt16();

		int tableI = 0;

		for (int i = 0; i < numTables; i++) {
            int tag = ttfEditor.readUInt32();
            int checkSum = ttfEditor.readUInt32();
            int offset = ttfEditor.readUInt32();
            int len = ttfEditor.readUInt32();

            String stringTag = TrueTypeTools.getStringTag(tag);
            Bytes bytesData = data.sub(offset, len);
            TableTTF table = new TableTTF(tag, checkSum, offset, len, bytesData);

            if (stringTag.equals("MATH")) {
				table = new TableMATH(tag, checkSum, offset, len, bytesData);
				readMath((TableMATH) table);
			}

			if (table != null) {
				tables.push(table);
				tablesIndex.set(stringTag, tableI);
				tableI++;
			}
		}
	}

	/**
	 * Full load used by subsetting and the writers: keeps the header, wraps every directory entry
	 * and parses most known tables as soon as they are met.
	 */
	public void load(Bytes data) {
		TrueTypeTools ttfEditor = TrueTypeTools.newReader(data);

		int scalerType = ttfEditor.readUInt32();
		int numTables = ttfEditor.readUInt16();
		int searchRange = ttfEditor.readUInt16();
		int entrySelector = ttfEditor.readUInt16();
		int rangeShift = ttfEditor.readUInt16();

		offsetSubtable = new OffsetSubtable(scalerType, numTables, searchRange, entrySelector, rangeShift);

		// hmtx, loca and glyf need values from hhea, maxp, head or loca, which may come later in
		// the directory, so only their positions are noted here and they are read after the loop.
		int indexTableHmtx = -1;
		int indexTableLoca = -1;
		int indexTableGlyf = -1;

		for (int i = 0; i < numTables; i++) {
            int tag = ttfEditor.readUInt32();
            int checkSum = ttfEditor.readUInt32();
            int offset = ttfEditor.readUInt32();
            int len = ttfEditor.readUInt32();

            String stringTag = TrueTypeTools.getStringTag(tag);
            Bytes bytesData = data.sub(offset, len);
            TableTTF table;

            if (stringTag.equals("name")) {
				table = new TableName(tag, checkSum, offset, len, bytesData);
				readName((TableName) table);
			} else if (stringTag.equals("cmap")) {
				table = new TableCmap(tag, checkSum, offset, len, bytesData);
				readCmap((TableCmap) table);
			} else if (stringTag.equals("glyf")) {
				table = new TableGlyf(tag, checkSum, offset, len, bytesData);
				indexTableGlyf = i;
			} else if (stringTag.equals("cvt ")) {
				table = new TableCvt(tag, checkSum, offset, len, bytesData);
				readCvt((TableCvt) table);
			} else if (stringTag.equals("head")) {
				table = new TableHead(tag, checkSum, offset, len, bytesData);
				readHead((TableHead) table);
			} else if (stringTag.equals("hhea")) {
				table = new TableHhea(tag, checkSum, offset, len, bytesData);
				readHhea((TableHhea) table);
			} else if (stringTag.equals("hmtx")) {
				table = new TableHmtx(tag, checkSum, offset, len, bytesData);
				indexTableHmtx = i;
			} else if (stringTag.equals("loca")) {
				table = new TableLoca(tag, checkSum, offset, len, bytesData);
				indexTableLoca = i;
			} else if (stringTag.equals("maxp")) {
				table = new TableMaxp(tag, checkSum, offset, len, bytesData);
				readMaxp((TableMaxp) table);
			} else {
				table = new TableTTF(tag, checkSum, offset, len, bytesData);
			}

			tables.push(table);
			// Every entry is pushed, so the directory index i equals the position in tables.
			tablesIndex.set(stringTag, i);
		}

		// Order matters: hmtx needs hhea and maxp, loca needs head and maxp, and glyf needs the
		// offsets that readLoca produced. The font is expected to contain all three tables.
		readHmtx((TableHmtx) tables.$(indexTableHmtx));
		readLoca((TableLoca) tables.$(indexTableLoca));
		readGlyf((TableGlyf) tables.$(indexTableGlyf));

		// Runs once every table is parsed, so tables can be checked against each other; a mismatch
		// throws through checkValidateInt.
		validate();
	}

	/**
	 * Returns null for a tag not in the index, so the typed getters below also return null for
	 * absent tables.
	 */
	private TableTTF getTable(String tag) {
		Integer index = tablesIndex.get(tag);
		if (index == null) {
			return null;
		}
		return tables.$(index);
	}

	private int[] getOffsets() {
		return getTableLoca().getOffsets();
	}

	private int getIndexToLocFormat() {
		return getTableHead().getIndexToLocFormat();
	}

	private int getNumOfLongHorMetrics() {
		return getTableHhea().getNumOfLongHorMetrics();
	}

	private int getNumGlyphs() {
		return getTableMaxp().getNumGlyphs();
	}

	/**
	 * Glyph data is cut using the loca offsets, so readLoca must have run before this.
	 */
	private void readGlyf(TableGlyf table) {
		int numGlyphs = getNumGlyphs();
		table.readGlyfTable(getOffsets(), numGlyphs);
	}

	private void readLoca(TableLoca table) {
		table.readLocaTable(getIndexToLocFormat(), getNumGlyphs());
	}

	private void readHead(TableHead table) {
		table.readTable();
	}

	private void readHmtx(TableHmtx table) {
		table.readHmtxTable(getNumOfLongHorMetrics(), getNumGlyphs());
	}

	private void readMaxp(TableMaxp table) {
		table.readTable();
	}

	private void readHhea(TableHhea table) {
		table.readTable();
	}

	private void readName(TableName table) {
		table.readTable();
	}

	private void readMath(TableMATH table) {
		table.readTable();
	}

	private void readCmap(TableCmap table) {
		table.readTable();
	}

	private void readCvt(TableCvt table) {
		table.readTable();
	}

	/**
	 * Header first when present, then each table's serialized form in list order.
	 */
	public Array<Object> serialize() {
		Array<Object> serializeArray = new Array<>();

		if (offsetSubtable != null) {
			serializeArray.push(offsetSubtable.serialize());
		}

		for (int i = 0; i < tables.length(); i++) {
			TableTTF table = tables.$(i);
			serializeArray.push(table.serialize());
		}

		return serializeArray;
	}

	public String stringify() {
		JSon jsonClass = new JSon();
		jsonClass.setAddNewLines(true);
		return jsonClass.encodeObject(serialize());
	}

	/**
	 * Validates before writing, so an inconsistent font fails with an Error instead of reaching
	 * the file.
	 */
	public void writeFont(String file){
		validate();
		Bytes bytes = getBytes();

		Storage storage = Storage.newStorage(file);
		storage.writeBinary(bytes.getData());
	}

	/**
	 * Writes the header, the directory records and then the table bytes back to back in list
	 * order. The directory carries the stored offsets, so after tables are removed or resized
	 * reloadOffsets must run first for them to match where the data lands.
	 */
	public Bytes getBytes() {
		TrueTypeTools output = TrueTypeTools.newWriter();

		output.writeUInt32(offsetSubtable.getScalerType());
		output.writeUInt16(offsetSubtable.getNumTables());
		output.writeUInt16(offsetSubtable.getSearchRange());
		output.writeUInt16(offsetSubtable.getEntrySelector());
		output.writeUInt16(offsetSubtable.getRangeShift());

		for (int i = 0; i < tables.length(); i++) {
			output.writeUInt32(tables.$(i).getTag());
			output.writeUInt32(tables.$(i).getCheckSum());
			output.writeUInt32(tables.$(i).getOffset());
			output.writeUInt32(tables.$(i).getLen());
		}

		for (int i = 0; i < tables.length(); i++) {
			output.writeBytes(tables.$(i).getBytes());
			// Zero bytes pad each table so the next one starts on a 4-byte boundary, counted the
			// same way as in getSize.
			for (int j = 0; (j + tables.$(i).getOffset() + tables.$(i).getLen()) % 4 > 0; j++) {
				output.writeByte(0);
			}
		}

		return Bytes.ofData(output.getBytes());
	}

	public void printTable(String tag) {
		Std.trace(getTable(tag));
	}

	/**
	 * If several tables share the tag, the last one is removed; an unknown tag leaves everything
	 * unchanged. Offsets are not recomputed here.
	 */
	private void removeTable(String tag) {
		int tableIndex = -1;

		for (int i = 0; i < tables.length(); i++) {
			if (TrueTypeTools.getStringTag(tables.$(i).getTag()).equals(tag)) {
				tableIndex = i;
			}
		}

		if (tableIndex != -1) {
			tables.splice(tableIndex, 1);
			// The header's table count sets the directory size used by reloadOffsets and getBytes,
			// so it must drop together with the list.
			offsetSubtable.decreaseNumTables();
			tablesIndex = new Hash<>();
			for (int i = 0; i < tables.length(); i++) {
				String stringTag = TrueTypeTools.getStringTag(tables.$(i).getTag());
				tablesIndex.set(stringTag, i);
			}
		}
	}

	/**
	 * Lays tables out back to back after the header and directory, rounding each start up to a
	 * multiple of 4. Example: with a 12-byte header and 10 tables the first offset is 12 + 160 =
	 * 172; if that table is 54 bytes long the next would start at 226, which is rounded up to 228.
	 */
	private void reloadOffsets() {
        int initialOffset = offsetSubtable.getNumTables() * TABLE_RECORD_ENTRY_SIZE
                + offsetSubtable.getSize();
        int lastLen = 0;

		for (int i = 0; i < tables.length(); i++) {
			initialOffset += lastLen;
			while (initialOffset % 4 > 0) {
				initialOffset++;
			}
			tables.$(i).setOffset(initialOffset);
			lastLen = tables.$(i).getLen();
		}
	}

	/**
	 * Rebuilds the glyph-related tables so they hold only the glyphs of the requested characters.
	 * The caller's charsArray is changed in place: control codes and characters without a glyph
	 * are removed, so its length afterwards is the number of characters kept.
	 */
	private void reduceGlyphs(ArrayInt charsArray) {
		TableCmap tableCmap = getTableCmap();
		TableLoca tableLoca = getTableLoca();
		TableGlyf tableGlyf = getTableGlyf();
		TableHmtx tableHmtx = getTableHmtx();
		TableHead tableHead = getTableHead();
		TableHhea tableHhea = getTableHhea();
		TableMaxp tableMaxp = getTableMaxp();

		ArrayInt removeChars = new ArrayInt();
        for (int i = 0; i < charsArray.length(); i++) {
            int character = charsArray.$(i);
            // Removes codes below 32, codes 127 to 160, and 173; for example 10, 127 and 160 are
            // removed while 161 stays. Codes above 160 other than 173 are kept.
            if (character < 32 || character >= 127) {
				if (character <= 160) {
					removeChars.push(character);
				} else if (character == 173) {
					removeChars.push(character);
				}
			}
		}

		for (int i = 0; i < removeChars.length(); i++) {
			charsArray.removeElement(removeChars.$(i));
		}

		ArrayInt errorChars = new ArrayInt();
		ArrayInt glyphIndexArray = new ArrayInt();

        for (int i = 0; i < charsArray.length(); i++) {
            // Looked up before tableCmap is rebuilt below, while it still maps to the original
            // glyph indices; -1 means the character has no glyph.
            int glyphIndex = tableCmap.getGlyphIndex(charsArray.$(i));

            if (glyphIndex == -1) {
				errorChars.push(charsArray.$(i));
			} else {
				glyphIndexArray.push(glyphIndex);
			}
		}

		if (errorChars.length() > 0) {
			for (int i = 0; i < errorChars.length(); i++) {
				charsArray.removeElement(errorChars.$(i));
			}
		}
		
		// Kept glyph i gets the new index i + 1, so no character is mapped to index 0 and maxp
		// receives the kept count plus one. Example: three kept characters map to glyphs 1, 2 and
		// 3, and maxp gets 4.
		int[] mapTableArray = Arrays.newIntArray(glyphIndexArray.length(), 0);
		int[] indexCharsArray = Arrays.newIntArray(glyphIndexArray.length(), 0);

		for (int i = 0; i < glyphIndexArray.length(); i++) {
			indexCharsArray[i] = glyphIndexArray.$(i);
			mapTableArray[i] = i + 1;
		}

		// Order matters: loca takes glyph lengths from the rebuilt glyf, and hhea takes its metric
		// count from the rebuilt hmtx.
		tableHmtx.reconstructTable(indexCharsArray);
		tableCmap.reconstructTable(charsArray, mapTableArray);
		tableGlyf.reconstructTable(indexCharsArray);
		tableHead.reconstructTable();
		tableLoca.reconstructTable(tableGlyf.getLenOfGlyphs(), getIndexToLocFormat());
		tableHhea.reconstructTable(tableHmtx.getNumOfLongHorMetrics());
		tableMaxp.reconstructG(charsArray.length() + 1);
	}

	/**
	 * Sorts charsArray in place first, so the tables rebuilt from it see characters in ascending
	 * code order. Offsets are recomputed afterwards because table lengths have changed.
	 */
	public void subsetFontImpl(ArrayInt charsArray) {
		if (charsArray.length() > -1) {
			charsArray.sort$();

			reduceGlyphs(charsArray);
			reloadOffsets();
		}
	}

	/**
	 * Keeps only head, hhea, hmtx, loca, prep, glyf, cvt and maxp; cmap and name are dropped, so
	 * getName returns null and cmap-based calls can no longer be used on this font afterwards.
	 */
	private void removeTablesForPDF() {
		// Tags are collected first and removed afterwards, so the table list is not changed while
		// it is being iterated.
		Array<String> tagsToRemove = new Array<>();
		for (TableTTF el : getTables()) {
			if (!el.getStringTag().equals("head") && !el.getStringTag().equals("hhea") &&
					!el.getStringTag().equals("hmtx") && !el.getStringTag().equals("loca") &&
					!el.getStringTag().equals("prep") && !el.getStringTag().equals("glyf") &&
					!el.getStringTag().equals("cvt ")  && !el.getStringTag().equals("maxp")) {
						tagsToRemove.push(el.getStringTag());
			}
			
		}

		removeTablesAndReloadOffset(tagsToRemove);
	}

	/**
	 * Keeps the same tables as removeTablesForPDF plus fpgm.
	 */
	private void removeTablesForType42() { 
		Array<String> tagsToRemove = new Array<>();
		for (TableTTF el : getTables()) {
			if (!el.getStringTag().equals("head") && !el.getStringTag().equals("hhea") &&
					!el.getStringTag().equals("hmtx") && !el.getStringTag().equals("loca") &&
					!el.getStringTag().equals("prep") && !el.getStringTag().equals("fpgm") &&
					!el.getStringTag().equals("glyf") && !el.getStringTag().equals("cvt ") &&
					!el.getStringTag().equals("maxp")) {
						tagsToRemove.push(el.getStringTag());
			}
			
		}

		removeTablesAndReloadOffset(tagsToRemove);
	}

	/**
	 * Offsets are recomputed once, after all removals, because each removal shifts every later
	 * table.
	 */
	private void removeTablesAndReloadOffset(Array<String> tagsToRemove) {
		for (int i = 0; i < tagsToRemove.length(); i++) {
			removeTable(tagsToRemove.$(i));
		}

		reloadOffsets();
	}

	/**
	 * Inserts jsonString as-is as a JavaScript value in a page that pretty-prints it; the file
	 * name gets ".html" appended.
	 */
	public void writeHTML(String jsonString, String file) {
		String html = "<!DOCTYPE html><html><head><meta charset=utf-8><meta http-equiv=X-UA-Compatible content=\"IE=edge\">" +
				"<title></title><style>pre{background-color:#f8f8ff;border:1px solid silver;padding:10px 20px;margin:" +
				"20px}.json-key{color:brown}.json-value{color:navy}.json-string{color:olive}</style>" +
				"<script src=http://ajax.googleapis.com/ajax/libs/jquery/1.11.2/jquery.min.js></script>" +
				"<body><pre><code id=planets></code></pre><script>if(!library)var library={};library.json={replacer:" +
				"function(a,r,e,s,n){var l=\"<span class=json-key>\",t=\"<span class=json-value>\"," +
				"p=\"<span class=json-string>\",i=r||\"\";return e&&(i=i+l+e.replace(/[\": ]/g,\"\")+" +
				"\"</span>: \"),s&&(i=i+('\"'==s[0]?p:t)+s+\"</span>\"),i+(n||\"\")},prettyPrint:" +
				"function(a){var r=/^( *)(\"[\\w]+\": )?(\"[^\"]*\"|[\\w.+-]*)?([,[{])?$/gm;" +
				"return JSON.stringify(a,null,3).replace(/&/g,\"&amp;\").replace(/\\\\\"/g,\"&quot;\").replace(/</g,\"&lt;\")" +
				".replace(/>/g,\"&gt;\").replace(r,library.json.replacer)}};var planets=" + jsonString +
				";$(\"#planets\").html(library.json.prettyPrint(planets));</script>";

		Storage storage = Storage.newStorage(file + ".html");
		storage.write(html);
	}

	/**
	 * Encodes the bytes from getBytes, so the stored offsets must already be current.
	 */
	private String toBase64() {
		Bytes ttfTypedArray = getBytes();
		
		Base64 encoder = new Base64();
		String fontBase64 = encoder.encodeBytes(ttfTypedArray).toString();

		return fontBase64;
	}

	/**
	 * Loads the whole font and subsets it; the caller's charsArray is sorted and pruned in place.
	 */
	public static TrueTypeFont subsetFont(Bytes bytes, ArrayInt charsArray){
		TrueTypeFont font = new TrueTypeFont();
		font.load(bytes);
		font.subsetFontImpl(charsArray);

		return font;
	}

	public static String subsetFontToBase64(Bytes bytes, ArrayInt charsArray){
		return subsetFont(bytes, charsArray).toBase64();
	}

	public static String subsetFontForSVG(Bytes bytes, ArrayInt charsArray){
		String base64String = subsetFontToBase64(bytes, charsArray);
		return base64String;
	}

	public static String subsetFontToType42(Bytes bytes, ArrayInt charsArray, String name){
		return subsetFont(bytes, charsArray).toType42(name);
	}
	
	public static PDFTrueTypeFont embedFontToPDFTrueTypeFont(Bytes bytes, String name, ArrayInt charsArray){
		TrueTypeFont font = new TrueTypeFont();
		font.load(bytes);
		// A simple font uses each character as its one-byte code, so characters above 255 cannot
		// be kept.
		for (int i = charsArray.length() - 1; i >= 0; i--) {
			if (charsArray.$(i) > 255) {
				charsArray.splice(i, 1);
			}
		}
		// The size passed on is the count left after subsetting removed unusable characters; it
		// picks the letter of the name prefix.
		font.subsetFontImpl(charsArray);
		return font.toPDFTrueTypeFont(name, charsArray.length());
	}

	public static PDFCIDFontType2 embedFontToPDFCIDFontType2(Bytes bytes, String name, ArrayInt charsArray){
		TrueTypeFont font = new TrueTypeFont();
		font.load(bytes);

		// Codes above 255 are kept for a CID font. Table removal follows subsetting because
		// reduceGlyphs still needs cmap.
		font.subsetFontImpl(charsArray);
		font.removeTablesForPDF();
		return font.toPDFCIDFontType2(name, charsArray.length());
	}

	/**
	 * Writes an HTML view of the serialized font and the raw JSON text to fixed file names.
	 */
	public void writeForDebug() {
		writeJSon("JsonSubsetedFontJava");
		Storage storage = Storage.newStorage("LOG_JAVA.txt");
		storage.write(stringify());
	}

	public String getCmapFormat() {
		return getTableCmap().getCmapFormat();
	}

	public TableCmap getTableCmap() {
		return (TableCmap) getTable("cmap");
	}

	public TableHead getTableHead() {
		return (TableHead) getTable("head");
	}

	public TableMaxp getTableMaxp() {
		return (TableMaxp) getTable("maxp");
	}

	public TableHhea getTableHhea() {
		return (TableHhea) getTable("hhea");
	}

	public TableGlyf getTableGlyf() {
		return (TableGlyf) getTable("glyf");
	}

	public TableName getTableName() {
		return (TableName) getTable("name");
	}

	public TableLoca getTableLoca() {
		return (TableLoca) getTable("loca");
	}

	private TableHmtx getTableHmtx() {
		return (TableHmtx) getTable("hmtx");
	}

	/**
	 * Checks the header and then each table, giving each this font so it can compare itself with
	 * other tables.
	 */
	public void validate() {
		offsetSubtable.validate(this);

		for (TableTTF table : tables) {
            table.validate(this);
        }
	}

	/**
	 * Throws an Error listing the expected and found values under the caller and element labels,
	 * followed by message; equal values do nothing.
	 */
	public void checkValidateInt(String formatMessage, String caller, String element, int expected, int found, String message) {
		if (expected != found) {
			throw new Error(formatMessage + "\n   *" + caller + ": " + expected + "\n   *" + element + ": " + found + "\n" + message);
		}
	}

	public void writeJSon(String file) {
		JSon jsonClass = new JSon();
		jsonClass.setAddNewLines(true);
		String jsonString = jsonClass.encodeObject(serialize());
		writeHTML(jsonString, file);
	}

	/**
	 * Inserts CRLF before every 62nd character; a 130-character string becomes lines of 62, 62 and
	 * 6 characters.
	 */
	private String constraintLineLength(String string) {
		StringBuf contentToBlock = new StringBuf();
		int lineLength = 62;
		for (int i = 0; i < string.length(); i++) {
			if (i > 0 && i % lineLength == 0) {
				contentToBlock.add(CRLF);
			}

			contentToBlock.add(string.charAt(i));
		}

		return contentToBlock.toString();
	}

	private int[] getAdvanceWidths() {
		return getTableHmtx().getAdvanceWidths();
	}

	/**
	 * The result depends only on size: it is capped at 22 and the letter 'A' + size is repeated
	 * six times, so size 3 gives "DDDDDD" and any size of 22 or more gives "WWWWWW".
	 */
	private String getRandomName(int size) {
		StringBuf sb = new StringBuf();
		
		if (size > 22) {
			size = 22;
		}

		for (int i = 0; i < 6; i++) {			
			sb.add(Utf8.uchr('A' + size));
		}

		return sb.toString();
	}

	/**
	 * Reads cmap, hmtx, glyf and hhea, so it needs a font whose tables were not removed; the whole
	 * font from getBytes is embedded as a hex stream.
	 */
	public PDFTrueTypeFont toPDFTrueTypeFont(String name, int size){
		String baseFont = getRandomName(size) + '+' + name;
		PDFTrueTypeFont pdfFont = new PDFTrueTypeFont();

		pdfFont.setBaseFont(baseFont);

		int[] chars = getChars();
		int len = chars.length;
		// FirstChar and LastChar, like the ToUnicode ranges below, use the entries of getChars
		// except the last one.
		pdfFont.setFirstChar(chars[0]);
		pdfFont.setLastChar(chars[len - 2]);
		int[] advanceArray = getAdvanceWidths();
		StringBuf advanceStringBuf = new StringBuf();

		for (int i = 0; i < advanceArray.length; i++) {
			advanceStringBuf.add(advanceArray[i] + " ");
		}
		pdfFont.setWidths(advanceArray);

		pdfFont.setFontBBox(getTableGlyf().getBoundingBox());
		pdfFont.setItalicAngle(0);
		
		TableHhea tableHhea = getTableHhea();
		pdfFont.setAscent(tableHhea.getAscent());
		pdfFont.setDescent(tableHhea.getDescent());
		pdfFont.setStemV(100);

		Bytes data = getBytes();
		// The appended ">" ends the hex data decoded by the ASCIIHexDecode filter set below;
		// Length1 holds the raw byte count and Length the hex text length.
		String stringBytes = data.toHex() + ">";
		pdfFont.setStreamFontFile2(stringBytes);
		pdfFont.setLength1FontFile2(data.length());
		pdfFont.setLengthFontFile2(stringBytes.length() + 1); //including space in the stream
		pdfFont.setFilter("ASCIIHexDecode");
		
		StringBuf sb = new StringBuf();
		sb.add("\n/CIDInit /ProcSet findresource begin\n");
		sb.add("12 dict begin\n");
		sb.add("begincmap\n");
		sb.add("/CMapType 2 def\n");
		sb.add("/CMapName /R13 def\n");
		sb.add("1 begincodespacerange\n");
		sb.add("<00><ff>\n");
		sb.add("endcodespacerange\n");
		// Each kept code gets its own one-code range mapping it to the same value as 4-digit hex
		// Unicode; code 65, written as hex "41", gives the line "<41><41><0041>".
		sb.add((len - 1) + " beginbfrange\n");
		for (int i = 0; i < len - 1; i++) {
			String codeIndexHex = StringTools.hex(chars[i], 0);
			sb.add("<" + codeIndexHex + "><" + codeIndexHex + "><"  + insertZerosLeft(codeIndexHex, 4) + ">\n");
		}
		sb.add("endbfrange\n");
		sb.add("endcmap\n");
		sb.add("CMapName currentdict /CMap defineresource pop\n");
		sb.add("end end");
		pdfFont.setToUnicode(sb.toString());

		return pdfFont;
	}

	/**
	 * Needs only hhea, glyf and the font bytes, so it still works after removeTablesForPDF has
	 * dropped cmap. Widths and a character mapping are not set here.
	 */
	public PDFCIDFontType2 toPDFCIDFontType2(String name, int size){
		String baseFont = getRandomName(size) + '+' + name;
		PDFCIDFontType2 pdfFont = new PDFCIDFontType2();
		
		pdfFont.setBaseFont(baseFont);
		
		TableHhea tableHhea = getTableHhea();
		pdfFont.setAscent(tableHhea.getAscent());
		pdfFont.setDescent(tableHhea.getDescent());
		pdfFont.setFontBBox(getTableGlyf().getBoundingBox());
		pdfFont.setItalicAngle(0);

		Bytes data = getBytes();
		String stringBytes = data.toHex() + ">";
		pdfFont.setStreamFontFile2(stringBytes);
		pdfFont.setLength1FontFile2(data.length());
		pdfFont.setLengthFontFile2(stringBytes.length() + 1); //including space in the stream
		pdfFont.setFilter("ASCIIHexDecode");

		return pdfFont;
	}
	
	/**
	 * Pads on the left with zeros up to size and leaves longer values unchanged; "41" with size 4
	 * becomes "0041".
	 */
	private String insertZerosLeft(String value, int size) {
		while (value.length() < size) {
			value = "0" + value;
		}

		return value;
	}

	/**
	 * Builds a Type 42 PostScript font whose sfnts array holds the directory and each table as
	 * separate hex strings. It removes tables from this font as a side effect, so afterwards the
	 * object holds only the reduced table set.
	 */
	public String toType42(String name){
		StringBuf encodingSb = new StringBuf();
		addSbLine(encodingSb, "%!PS-TrueTypeFont");
		addSbLine(encodingSb, "%%Title: " + name);
		addSbLine(encodingSb, "%Version: 1.0");
		addSbLine(encodingSb, "%%Creator: BRABEREX - Maths for More");
		addSbLine(encodingSb, "%%LanguageLevel: 3");
		addSbLine(encodingSb, "%%EndComments");
		addSbLine(encodingSb, "");
		addSbLine(encodingSb, "12 dict begin");
		addSbLine(encodingSb, "/FontName /" + name + " def");
		addSbLine(encodingSb, "/FontType 42 def");
		addSbLine(encodingSb, "/FontMatrix [1 0 0 1 0 0] def");
		addSbLine(encodingSb, "/PaintType 0 def");
		addSbLine(encodingSb, "/FontBBox {0 0 0 0}readonly def");
		addSbLine(encodingSb, "  /Encoding 256 array");
		addSbLine(encodingSb, "   0 1 255 { 1 index exch /.notdef put} for");

		int[] chars = getChars();

		for (int charCode : chars) {
			// Only codes below 256 fit the 256-slot Encoding array; code 65 gives the line "dup
			// 65/uni0041 put".
			if (charCode < 256) {
				addSbLine(encodingSb, "    dup " + charCode + "/uni" + StringTools.hex(charCode, 4).toUpperCase() + " put");
			}
		}

		addSbLine(encodingSb, "  readonly def");

		addSbLine(encodingSb, "");

		// Glyph indices are taken now because removeTablesForType42 drops cmap, which
		// getGlyphIndex reads.
		int[] gs = Arrays.newIntArray(chars.length, 0);
		for (int i = 0; i < gs.length; i++) {
			gs[i] = getGlyphIndex(chars[i]);
		}

		removeTablesForType42();

		addSbLine(encodingSb, "  /sfnts [");

		addSbLine(encodingSb, "<");

		// The directory uses offsets recomputed by removeTablesAndReloadOffset, so they match the
		// padded table strings that follow.
		TrueTypeTools output = TrueTypeTools.newWriter();

		output.writeUInt32(offsetSubtable.getScalerType());
		output.writeUInt16(offsetSubtable.getNumTables());
		output.writeUInt16(offsetSubtable.getSearchRange());
		output.writeUInt16(offsetSubtable.getEntrySelector());
		output.writeUInt16(offsetSubtable.getRangeShift());

		for (TableTTF table : getTables()) {
			output.writeUInt32(table.getTag());
			output.writeUInt32(table.getCheckSum());
			output.writeUInt32(table.getOffset());
			output.writeUInt32(table.getLen());
		}

		byte[] arrOfbytes = output.getBytes();
		Bytes byteArray = Bytes.ofData(arrOfbytes);
		String stringBytes = byteArray.toHex();
		String fData = constraintLineLength(stringBytes);
		addSbLine(encodingSb, fData);
		// A zero byte is added after the data of each hex string.
		addSbLine(encodingSb, "00");
		addSbLine(encodingSb, ">");

		for (TableTTF table : getTables()) {
			// The writer is reused, and emptying it keeps the bytes of earlier tables out of this
			// string.
			output.empty();

			output.writeBytes(table.getBytes());

			for (int i = 0; (i + table.getOffset() + table.getLen()) % 4 > 0; i++) {
				output.writeByte(0);
			}
			addSbLine(encodingSb, "<");
			arrOfbytes = output.getBytes();
			byteArray = Bytes.ofData(arrOfbytes);
			stringBytes = byteArray.toHex();
			fData = constraintLineLength(stringBytes);
			addSbLine(encodingSb, fData);
			addSbLine(encodingSb, "00");
			addSbLine(encodingSb, ">");
		}

		addSbLine(encodingSb, "  ] def");

		// The dictionary is sized by the maxp glyph count; each character maps its uniXXXX name to
		// the glyph index taken before table removal, except code 65535.
		addSbLine(encodingSb, "  /CharStrings " + getNumGlyphs() + " dict dup begin");
		addSbLine(encodingSb, "    /.notdef 0 def");

		for (int i = 0 ; i < chars.length; i++) {
			if (chars[i] != 65535) {
				addSbLine(encodingSb, "    /uni" + StringTools.hex(chars[i], 4).toUpperCase() + " " + (gs[i]) + " def");
			}
		}

		addSbLine(encodingSb, "  end readonly def");

		addSbLine(encodingSb, "FontName currentdict end definefont pop");

		return encodingSb.toString();
	}

	/**
	 * Ends every line with CRLF, empty lines included.
	 */
	private static void addSbLine(StringBuf sb, String line) {
		sb.add(line);
		sb.add(CRLF);
	}

	/**
	 * Converts the bundled TTF resource fonts to Type42 PostScript fonts written to resources-editor/fonts.
	 */
	public static void convertCustomFontsToType42() {
		Std.trace("Creating Type42 fonts...");
		// Whole fonts are converted without subsetting; each name is both the resource file stem
		// and the Type 42 font name.
		String[] fonts = new String[]{"a", "brack_sm", "brackets", "script", "fraktur", "double-struck", "math1", "math1_rtl", "horizontal",};
		for (int i = 0; i < fonts.length; i++) {
			Bytes ttd = Bytes.ofData(Storage.newResourceStorage(fonts[i] + ".ttf").readBinary());
			TrueTypeFont font = new TrueTypeFont();
			font.load(ttd);
			String type42 = font.toType42(fonts[i]);
			String name = "resources-editor/fonts/" + fonts[i] + ".t42";
			Std.trace(" " + name);
			Storage.newStorage(name).write(type42);
		}
	}

}
