/*
 * Describes one drawable element as a hash: a type string, an id, a coordinates entry whose
 * nesting depends on the shape, and optional extras such as an interval, child elements, circuits
 * and statistical data. Each coordinate setter builds a new array and replaces the previous
 * coordinates, so the last setter called decides the layout. Child elements and circuit pieces are
 * stored as the children's own hashes, which lets one nested hash describe a compound element.
 */
package com.braberex.util.geometry;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.json.JSon;

public class GeometryElement {
	/**
	 * Element kinds stored under the type key; isStatsObject treats histogram, box plot, bar chart
	 * and pie chart as statistical.
	 */
	public static final String POINT = "point";
	public static final String LINE = "line";
	public static final String LINE_SEGMENT = "line_segment";
	public static final String VECTOR = "vector";
	public static final String RAY = "ray";
	public static final String POLYLINE = "polyline";
	public static final String ARC = "arc";
	public static final String ARC_BY_POINTS = "arc_by_points";
	public static final String CIRCLE_ARC = "circle_arc";
	public static final String CIRCLE = "circle";
	public static final String PATH = "path";
	public static final String POLYGON = "polygon";
	public static final String COMPOUND = "compound_element";
	public static final String CONIC = "conic";
	public static final String FUNCTION_GRAPH = "function_graph";
	public static final String REGION = "region";
	public static final String REGION_ARC = "region_arc";
	public static final String REGION_CIRCLE_ARC = "region_circle_arc";
	public static final String UNDEFINED = "undefined";
	public static final String TEXT_BOX = "text_box";
	public static final String PARAMETRIC_CURVE = "parametric_curve";
	public static final String AREA = "area";
	public static final String RECTANGLE = "rectangle";
	public static final String PARALLELOGRAM = "parallelogram";
	public static final String ANGLE = "angle";
	public static final String PART_OF_ELEMENT = "part_of_element";
	public static final String LENGTH = "length";
	public static final String DISTANCE = "distance";
	public static final String LABEL = "label";
	public static final String INTERPOLATING_POLYNOMIAL = "interpolating_polynomial";
	public static final String HISTOGRAM = "histogram";
	public static final String BOX_PLOT = "box_plot";
	public static final String BAR_CHART = "bar_chart";
	public static final String PIE_CHART = "pie_chart";

	/**
	 * Keys of the element hash; VALUE and DEFINITION map to key strings that differ from the
	 * constant names.
	 */
	public static final String TYPE = "type";
	public static final String ID = "id";
	public static final String COORDINATES = "coordinates";
	public static final String PATH_CLOSED = "closed";
	public static final String INTERVAL = "interval";
	public static final String VALUE = "value_content";
	public static final String DEFINITION = "definition_content";
	public static final String ELEMENTS = "elements";
	public static final String START_POINT = "start_point";
	public static final String END_POINT = "end_point";
	public static final String TEXT = "text";
	public static final String CIRCUITS = "circuits";
	public static final String VERTICES = "vertices";
	public static final String PIECES = "pieces";
	public static final String PIECE_REVERSED = "piece_reversed";
	public static final String BOUNDED = "bounded";

	public static final String STATISTICAL_DATA = "statistical_data";
	public static final String BIN_LIMITS = "bin_limits";
	public static final String CLOSED_LEFT = "closed_left";
	public static final String WHISKER_RANGE = "whisker_range";

	public static final String TEXT_BOX_VERTICAL_POSITION = "text_box_vertical_position";
	public static final String TEXT_BOX_HORIZONTAL_POSITION = "text_box_horizontal_position";

	public static final String DELETE_FROM_CONSTRUCTION = "deleteFromConstruction";
	
	public static final String FROM_CAS_KERNEL = "braberex_cas_kernel_computed";
	
	/**
	 * Shared with the caller rather than copied; every setter writes straight into this hash.
	 */
	public Hash<Object> data;
	
	
	public GeometryElement(Hash<Object> data) {
		this.data = data;
	}
	
	public String getType() {
		return JSon.getString(this.data.get(TYPE));
	}
	
	public void setType(String type) {
		data.set(TYPE, type);	
	}
	
	public String getId() {
		return JSon.getString(this.data.get(ID));
	}
	
	public void setId(String id) {
		data.set(ID, id);
	}
	
	/**
	 * Returns the stored array itself, so edits to it change the element; the cast throws if
	 * coordinates hold something other than an Array.
	 */
	public Array<Object> getCoordinates() {
		return (Array<Object>) this.data.get(COORDINATES);
	}
	
	public static GeometryElement newGeometryElement() {
		return new GeometryElement(new Hash<Object>());
	}
	
	/**
	 * Point layout is a flat two-entry array, so (2, 5) becomes [2, 5].
	 */
	public void setPointCoordinates(double x, double y) {
		Array<Object> coordinates = new Array<Object>();
		coordinates.push(x);
		coordinates.push(y);
		data.set(COORDINATES, coordinates);
	}
	
	/**
	 * Segment layout is two nested pairs, so (0, 0) to (3, 4) becomes [[0, 0], [3, 4]].
	 */
	public void setSegmentCoordinates(double x1, double y1, double x2, double y2) {
		Array<Object> coordinates = new Array<Object>();
		Array<Object> nestedCoordinates1 = new Array<Object>();
		nestedCoordinates1.push(x1);
		nestedCoordinates1.push(y1);
		coordinates.push(nestedCoordinates1);
		Array<Object> nestedCoordinates2 = new Array<Object>();
		nestedCoordinates2.push(x2);
		nestedCoordinates2.push(y2);
		coordinates.push(nestedCoordinates2);
		data.set(COORDINATES, coordinates);
	}
	
	/**
	 * Circle layout is the center as a nested pair followed by the radius, so center (1, 2) with
	 * radius 3 becomes [[1, 2], 3].
	 */
	public void setCircumferenceCoordinates(double x, double y, double radio) {
		Array<Object> coordinates = new Array<Object>();
		Array<Object> nestedCoordinates = new Array<Object>();
		nestedCoordinates.push(x);
		nestedCoordinates.push(y);
		coordinates.push(nestedCoordinates);
		coordinates.push(radio);
		data.set(COORDINATES, coordinates);
	}
	
	public void setConicCoordinates(double[] coeff) {
		setCoordinates(coeff);
	}
	
	/**
	 * Flat layout shared by conics and lines: the coefficients are copied in the order given, and
	 * their count is not checked.
	 */
	private void setCoordinates(double[] coeff) {
		Array<Object> coordinates = new Array<Object>();
		for (int i = 0; i < coeff.length; i++) {
			coordinates.push(coeff[i]);
		}
		data.set(COORDINATES, coordinates);
	}
	
	/**
	 * Writes the circle layout and then an interval entry [start, end] next to it.
	 */
	public void setArcCoordinates(double x, double y, double radio, double start, double end) {
		setCircumferenceCoordinates(x, y, radio);
		setInterval(start, end);
	}
	
	private void setInterval(double start, double end) {
		Array<Object> interval = new Array<Object>();
		interval.push(start);
		interval.push(end);
		data.set(GeometryElement.INTERVAL, interval);
	}
	
	/**
	 * Conic counterpart of setArcCoordinates: flat coefficients plus the same interval entry.
	 */
	public void setConicArcCoordinates(double[] coeff, double start, double end) {
		setCoordinates(coeff);
		setInterval(start, end);
	}
	
	/**
	 * Pairs the first size entries of x and y into nested points, so size 3 with x = {0, 1, 0} and
	 * y = {0, 0, 1} gives [[0, 0], [1, 0], [0, 1]]. Both arrays need at least size entries, or an
	 * index exception is thrown. Extra entries are ignored, and size 0 stores an empty array.
	 */
	public void setPolygonalCoordinates(int size, double[] x, double[] y) {
		Array<Object> coordinates = new Array<Object>();
		for (int i = 0; i < size; i++) {
			Array<Object> point = new Array<Object>();
			point.push(x[i]);
			point.push(y[i]);
			coordinates.push(point);
		}
		this.data.set(COORDINATES, coordinates);
	}
	
	/**
	 * Appends the child's hash itself, not a copy, so later changes to elem show up inside this
	 * element; the elements array is created on the first call.
	 */
	public void addElement(GeometryElement elem) {
		Array<Object> elements;
		if (this.data.exists(ELEMENTS)) {
			elements = JSon.getArray(this.data.get(ELEMENTS));
		} else {			
			elements = new Array<Object>();
		}
		elements.push(elem.data);
		this.data.set(ELEMENTS, elements);
	}
	
	public int getElementsLength() {
		return this.data.exists(ELEMENTS) ? JSon.getArray(this.data.get(ELEMENTS)).length() : 0;
	}
	
	/**
	 * Wraps the i-th child hash in a new GeometryElement; the elements key must exist and i must
	 * be below getElementsLength.
	 */
	public GeometryElement getElement(int i) {
		return new GeometryElement(JSon.getHash(JSon.getArray(this.data.get(ELEMENTS)).$(i)));
	}

	public void setValue(String JavaGgb) {
		this.data.set(VALUE, JavaGgb);
	}
	
	public String getValue() {
		return JSon.getString(this.data.get(VALUE));
	}

	public void setDefinition(String parameter) {
		this.data.set(DEFINITION, parameter);
	}
	
	public void setLineCoordinates(double[] coeff) {		
		setCoordinates(coeff);
	}
	
	/**
	 * Ray layout is the pair (x, y) followed by the pair (v1, v2), so (1, 1) and (0, 2) become
	 * [[1, 1], [0, 2]].
	 */
	public void setRayCoordinates(double x, double y, double v1, double v2) {
		Array<Object> coordinates = new Array<Object>();
		Array<Object> p = new Array<Object>();
		Array<Object> v = new Array<Object>();
		p.push(x);
		p.push(y);
		v.push(v1);
		v.push(v2);
		coordinates.push(p);
		coordinates.push(v);
		this.data.set(COORDINATES, coordinates);
	}
	
	/**
	 * Stores the flag as the text "true" or "false" rather than as a boolean.
	 */
	public void setBraberexCasComputed(boolean b) {
		String value = b ? "true" : "false";
		this.data.set(GeometryElement.FROM_CAS_KERNEL, value);
	}

	public void setTextBoxMathML(String mathML) {
		this.data.set(GeometryElement.TEXT, mathML);
	}

	/**
	 * Adds one circuit hash holding vertices, pieceReversed and the pieces' own hashes in order. A
	 * new circuits array is put into data before the first push, so that push still lands in the
	 * stored array.
	 */
	public void addCircuit(Array<Object> vertices, Array<GeometryElement> pieces, boolean[] pieceReversed) {
		Array<Object> circuitsArray;
		if (this.data.exists(CIRCUITS)) {
			circuitsArray = JSon.getArray(this.data.get(CIRCUITS));
		} else {
			circuitsArray = new Array<Object>();
			this.data.set(CIRCUITS, circuitsArray);
		}
		Hash<Object> circuit = new Hash<Object>();
		circuit.set(VERTICES, vertices);
		circuit.set(PIECE_REVERSED, pieceReversed);
		Array<Object> piecesArray = new Array<Object>();
		for (int i = 0; i < pieces.length(); i++) {
			piecesArray.push(pieces.$(i).data);
		}
		circuit.set(PIECES, piecesArray);
		circuitsArray.push(circuit);
	}
	
	public void setStatisticalData1D(double statisticalData[]) {
		Array<Object> stats = new Array<Object>();
		for (int i = 0; i < statisticalData.length; i++) {
			stats.push(statisticalData[i]);
		}
		this.data.set(GeometryElement.STATISTICAL_DATA, stats);
	}

	/**
	 * Copies the rows in order into nested arrays; rows may differ in length, and each keeps its
	 * own length.
	 */
	public void setStatisticalData2D(double statisticalData[][]) {
		Array<Object> stats = new Array<Object>();
		for (int i = 0; i < statisticalData.length; i++) {
			Array<Object> subStats = new Array<Object>();
			for (int j = 0; j < statisticalData[i].length; j++) {
				subStats.push(statisticalData[i][j]);
			}
			stats.push(subStats);
		}
		this.data.set(GeometryElement.STATISTICAL_DATA, stats);
	}
	
	public void setBinLimits(double binLimits[]) {
		Array<Object> limits = new Array<Object>();
		for (int i = 0; i < binLimits.length; i++) {
			limits.push(binLimits[i]);
		}
		this.data.set(GeometryElement.BIN_LIMITS, limits);
	}
	
	public void setProperty(String key, Object value) {
		data.set(key, value);
	}

	/**
	 * Calls equals on the constants, so a null type gives false instead of throwing.
	 */
	public boolean isStatsObject(){
		String ggbType = getType();
		return HISTOGRAM.equals(ggbType) || PIE_CHART.equals(ggbType) || BOX_PLOT.equals(ggbType) || BAR_CHART.equals(ggbType);
	}
}
