/*
 * Collects freehand strokes from mouse and single-finger touch input as a list of strokes, each a
 * list of [x, y] points stored in virtual coordinates (real = strokesDX/DY + virtual ×
 * strokesZoom). Starting a stroke records an undo item in a linear buffer with a cursor,
 * undoPosition, and any new item drops everything that could still be redone. On release, the
 * newest stroke is tested as a scribble; if it crosses the bounding-box test lines often enough,
 * it is removed together with every earlier stroke touching the resulting polygon, and each
 * removal gets its own undo item. The panel listens to its own change notifications to keep the
 * empty-style class in sync with the stroke count.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.util.geometry.GeometryTools;
import com.braberex.util.graphics.Color;
import com.braberex.util.ui.interaction.ChangeEvent;
import com.braberex.util.ui.interaction.ChangeListener;
import com.braberex.util.ui.interaction.DrawingListener;
import com.braberex.util.ui.interaction.MouseButtonCode;
import com.braberex.util.ui.interaction.MouseEvent;
import com.braberex.util.ui.interaction.MouseListener;
import com.braberex.util.ui.interaction.MouseMotionEvent;
import com.braberex.util.ui.interaction.MouseMotionListener;
import com.braberex.util.ui.interaction.Touch;
import com.braberex.util.ui.interaction.TouchEvent;
import com.braberex.util.ui.interaction.TouchListener;

/**
 * A panel where the user can draw.
 */
public class DrawingPanel extends BorderPanel implements MouseListener, MouseMotionListener, ChangeListener, TouchListener
{
	public static final String CLASS_DRAWING_PANEL = "drawingPanel";
	public static final String CLASS_DRAWING_PANEL_WITH_GRID = "drawingPanelWithGrid";
	public static final String CLASS_DRAWING_PANEL_EMPTY = "drawingPanelEmpty";

	private static int DELETION_GESTURE_INTERSECTIONS = 5;		// Minimum number of intersection for a scribble to be considered deletion
	private static double DELETION_DIAGONAL_OFFSET = 0.15;		// Diagonal length of the offset of each intersection test
	private static double DELETION_SAFE_MARGIN = 20.0;			// Distance added to the deletion polygon
	/**
	 * Like DELETION_SAFE_MARGIN, this is divided by strokesZoom before use, so it stays fixed in
	 * real units whatever the zoom.
	 */
	private static double DELETION_RECTANGLE_THICKNESS = 10.0;
	/**
	 * Each undo item is a Hash whose "type" is one of these. ADD items also hold "stroke", REMOVE
	 * items hold "stroke" and "position", and CLEAR items hold a copy of the whole list under
	 * "strokes".
	 */
	private static int UNDO_TYPE_ADD = 0;
	private static int UNDO_TYPE_REMOVE = 1;
	private static int UNDO_TYPE_CLEAR = 2;

	private static final int DEFAULT_LINE_WIDTH = 3;

	private static Color DEFAULT_DELETED_STROKE_COLOR = Color.fromInt(0xed1a26);
	private static Color DEFAULT_DELETION_LINE_COLOR = Color.fromInt(0xed1a26);
	private static Color DEFAULT_LINE_COLOR = Color.fromInt(0x244283);

	/**
	 * The last entry is the stroke being drawn, so addPoint, undo of ADD and getDeletionPolygon
	 * all work on the tail.
	 */
	private Array<Array<double[]>> strokes;
	// Strokes coordinates are relative to this zoom
	private double strokesZoom;

	// Strokes coordinates are relative to this distance (before zoom is applied)
	private double strokesDX;
	private double strokesDY;

	/**
	 * Both stay -1 until setCanvasSize is called, and with those values addPoint rejects every
	 * point: x = 0 fails x > -1 and any negative x fails x < 0.
	 */
	private int canvasWidth;
	private int canvasHeight;

	/**
	 * True between a press that starts a stroke and the matching release. getDeletionPolygon only
	 * runs while this or playing is set.
	 */
	private boolean painting;
	private boolean playing;
	/**
	 * Filled by the last getDeletionPolygon call that found a scribble. Membership is checked by
	 * object identity, not by coordinates.
	 */
	private Array<Array<double[]>> lastDeletedStrokes;
	/**
	 * Items below undoPosition can be undone, and items at or above it can be redone.
	 */
	private Array<Hash<Object>> undoBuffer;
	private int undoPosition;

	private Array<DrawingListener> listeners;

	private int lineWidth;

	private Color lineColor;
	private Color deletionLineColor;
	private Color deletedStrokeColor;

	private boolean deletionGestureEnabled;
	private boolean emptyStyleShown;

	public DrawingPanel()
	{
		super(true);
		// A new panel has no strokes, so it starts with the empty class.
		this.addClass(CLASS_DRAWING_PANEL).addClass(CLASS_DRAWING_PANEL_EMPTY);

		strokes = newStrokeBuffer(null);
		resetUndoBuffer();
		strokesZoom = 1;
		strokesDX = 0;
		strokesDY = 0;
		
		canvasWidth = -1;
		canvasHeight = -1;

		painting = false;
		playing = false;

		listeners = new Array<DrawingListener>();

		lineWidth = DEFAULT_LINE_WIDTH;

		lineColor = DEFAULT_LINE_COLOR;
		deletionLineColor = DEFAULT_DELETION_LINE_COLOR;
		deletedStrokeColor = DEFAULT_DELETED_STROKE_COLOR;

		deletionGestureEnabled = true;
		emptyStyleShown = true;

		// The panel receives its own input events. stateChanged then refreshes the empty class
		// after each changeState.
		addDefaultMouseListener(this);
		addDefaultMouseMotionListener(this);
		addDefaultTouchListener(this);

		addChangeListener(this);
	}

	public void addDrawingListener(DrawingListener listener)
	{
		listeners.push(listener);
	}

	public int getCanvasWidth()
	{
		return canvasWidth;
	}

	public int getCanvasHeight()
	{
		return canvasHeight;
	}
	
	/**
	 * These bounds are real (unconverted) coordinates and form the inclusive range [0, width] ×
	 * [0, height] that addPoint accepts.
	 */
	public void setCanvasSize(int width, int height)
	{
		canvasWidth = width;
		canvasHeight = height;
	}

	/**
	 * Return an array of strokes. Strokes are represented as array of points.
	 * Points are represented as array of x and y.
	 */
	public Array<Array<double[]>> getStrokes()
	{
		// Returns the live list. Changes made through it bypass the undo buffer and do not call
		// changeState.
		return strokes;
	}

	/**
	 * Coordinates are truncated by the int cast, so [12.7, -3.9] prints as [12,-3]. Two strokes
	 * give "[[[1,2],[3,4]],[[5,6]]]", and an empty stroke appears as "[]".
	 */
	public String getStrokesAsString()
	{
		if (strokes == null || strokes.length() == 0) return "[]";
		StringBuilder out = new StringBuilder();
		Iterator<Array<double[]>> s = strokes.iterator();
		Array<String> str = new Array<String>();
		while (s.hasNext())
		{
			Array<double[]> stroke = s.next();
			Array<String> points = new Array<String>();
			Iterator<double[]> i = stroke.iterator();
			while (i.hasNext())
			{
				double[] p = i.next();
				points.push("[" + (int)p[0] + "," + (int)p[1] + "]");
			}
			str.push("[" + points.join(",") + "]");
		}
		out.append("[");
		out.append(str.join(","));
		out.append("]");
		return out.toString();
	}

	/**
	 * Set the strokes. Strokes are represented as array of points.
	 * Points are represented as array of x and y.
	 */
	public void setStrokes(Array<Array<double[]>> s)
	{
		// Undo history is dropped because its items refer to stroke objects that may no longer be
		// in the new list.
		strokes = s;
		resetUndoBuffer();
		changeState();
	}

	public int getLineWidth()
	{
		return lineWidth;
	}
	
	public void setLineWidth(int w)
	{
		lineWidth = w;
	}

	public Color getLineColor()
	{
		return lineColor;
	}

	public void setLineColor(Color c)
	{
		lineColor = c;
	}

	public Color getDeletionLineColor()
	{
		return deletionLineColor;
	}

	public void setDeletionLineColor(Color c)
	{
		deletionLineColor = c;
	}

	public Color getDeletedStrokeColor()
	{
		return deletedStrokeColor;
	}

	public void setDeletedStrokeColor(Color c)
	{
		deletedStrokeColor = c;
	}

	public void setDeletionGestureEnabled(boolean enabled)
	{
		deletionGestureEnabled = enabled;
	}

	public boolean isDeletionGestureEnabled()
	{
		return deletionGestureEnabled;
	}

	public void showEmptyStyle(boolean shown)
	{
		emptyStyleShown = shown;
		updateEmptyStyle();
	}

	public boolean isEmptyStyleShown()
	{
		return emptyStyleShown;
	}

	/**
	 * @param points Iterate points and count how many times the polyline crosses two pairs of test lines
	 * 				 parallel to the diagonals of the bounding box. If both lines of one pair are crossed
	 * 				 at least minIntersections times, return the polygon that encloses all points.
	 * @param diagonalOffset Offset of the test lines as a fraction of the bounding box size.
	 */
	public static Array<double[]> getScribblePolygon(Array<double[]> points, int minIntersections,
													 double diagonalOffset, double rectangleThickness, double safeMargin)
	{
		// An empty list yields null. A single point also yields null, because the loop below never
		// runs.
		if (points.length() == 0) return null;

		Iterator<double[]> iter = points.iterator();
		double[] start = iter.next();
		double minX = start[0];
		double maxX = start[0];
		double minY = start[1];
		double maxY = start[1];

		boolean validGesture = false;
		// After each new point widens the box, the whole polyline is retested against test lines
		// built from the box as it stands. This stops once one pass succeeds, but the box keeps
		// growing so the final polygon covers every point.
		while (iter.hasNext())
		{
			double[] p = iter.next();
			if (p[0] < minX) minX = p[0];
			if (p[0] > maxX) maxX = p[0];
			if (p[1] < minY) minY = p[1];
			if (p[1] > maxY) maxY = p[1];

			if (!validGesture)
			{
				int v1 = 0;
				int v2 = 0;
				int v3 = 0;
				int v4 = 0;
				// For a 100 × 50 box with offset 0.15, dx = 15 and dy = 7.5. The first line then
				// runs from (minX+15, minY) to (maxX, maxY-7.5), parallel to the main diagonal but
				// moved off it; its partner is moved the same amount the other way.
				double dx = (maxX - minX) * diagonalOffset;
				double dy = (maxY - minY) * diagonalOffset;

				Iterator<double[]> testIter = points.iterator();
				double[] prev = testIter.next();
				while (testIter.hasNext())
				{
					double[] next = testIter.next();

					// Two lines parallel to the diagonal from (minX, minY) to (maxX, maxY)
					if (GeometryTools.segmentsIntersect(prev, next, new double[] {minX + dx, minY}, new double[] {maxX, maxY - dy})) ++v1;
					if (GeometryTools.segmentsIntersect(prev, next, new double[] {minX, minY + dy}, new double[] {maxX - dx, maxY})) ++v2;

					// Two lines parallel to the diagonal from (maxX, minY) to (minX, maxY)
					if (GeometryTools.segmentsIntersect(prev, next, new double[] {maxX - dx, minY}, new double[] {minX, maxY - dy})) ++v3;
					if (GeometryTools.segmentsIntersect(prev, next, new double[] {maxX, minY + dy}, new double[] {minX + dx, maxY})) ++v4;

					prev = next;
				}

				// && binds tighter than ||, so one pair must reach the count on both of its lines.
				// With the default of 5, the stroke must zigzag across a diagonal band at least
				// five times.
				if (v1 >= minIntersections && v2 >= minIntersections ||
					v3 >= minIntersections && v4 >= minIntersections)
				{
					validGesture = true;
				}
			}
		}

		if (!validGesture) return null;

		// The polygon is built from the final bounding box of all points, with the thickness and
		// margin already scaled by the caller.
		return GeometryTools.polyineToPolygonImpl(points, rectangleThickness, minX, minY, maxX, maxY, safeMargin);
	}

	public Array<double[]> getDeletionPolygon()
	{
		// The newest stroke is the candidate gesture, so this only makes sense while that stroke
		// is still being drawn or replayed.
		if (!deletionGestureEnabled || (!painting && !playing) || strokes.length() == 0) return null;

		Array<double[]> points = strokes.$(strokes.length() - 1);

		// At zoom 2, the 20-unit margin becomes 10 virtual units, which maps back to 20 real
		// units.
		Array<double[]> polygon = getScribblePolygon(points, DELETION_GESTURE_INTERSECTIONS, DELETION_DIAGONAL_OFFSET,
													 DELETION_RECTANGLE_THICKNESS / strokesZoom,
													 DELETION_SAFE_MARGIN / strokesZoom);

		if (polygon == null) return null;

		int i = 0;
		int len = strokes.length() - 1;

		// Rebuilt on every call that finds a scribble. applyDeletionGesture and
		// strokeWillBeDeleted then read this result.
		lastDeletedStrokes = newStrokeBuffer(null);

		// Stops before the last index, so the gesture stroke never selects itself.
		while (i < len)
		{
			Array<double[]> s = strokes.$(i);
			if (!strokeIsContained(s, lastDeletedStrokes) && strokeIsDeleted(s, polygon)) lastDeletedStrokes.push(s);
			++i;
		}

		// A scribble that touches no stroke is not a deletion and stays as an ordinary stroke.
		if (lastDeletedStrokes.length() == 0) return null;
		return polygon;
	}

	public boolean strokeWillBeDeleted(Array<double[]> s)
	{
		return strokeIsContained(s, lastDeletedStrokes);
	}

	public double[] virtualToRealPoint(double[] vp)
	{
		return new double[] {virtualToRealPointX(vp[0]), virtualToRealPointY(vp[1])};
	}

	public double virtualToRealPointX(double vx)
	{
		// With strokesDX = 10 and zoom 2, virtual x = 5 maps to 20, and realToVirtualPointX(20)
		// gives (20-10)/2 = 5 back.
		return strokesDX + vx * strokesZoom;
	}

	public double virtualToRealPointY(double vy)
	{
		return strokesDY + vy * strokesZoom;
	}

	public double[] realToVirtualPoint(double[] rp)
	{
		return new double[] {realToVirtualPointX(rp[0]), realToVirtualPointY(rp[1])};
	}

	public double realToVirtualPointX(double rx)
	{
		return (rx - strokesDX) / strokesZoom;
	}

	public double realToVirtualPointY(double ry)
	{
		return (ry - strokesDY) / strokesZoom;
	}

	public void undo()
	{
		// Moves the cursor back one item and reverses it. ADD pops the tail, which is right
		// because any later items are undone first. REMOVE reinserts the stroke at its recorded
		// index.
		if (undoPosition == 0) return;
		--undoPosition;
		Hash<Object> item = undoBuffer.$(undoPosition);
		Integer type = (Integer)item.get("type");
		if (type == UNDO_TYPE_ADD)
		{
			strokes.pop();
		}
		else if (type == UNDO_TYPE_REMOVE)
		{
			strokes.insert((Integer)item.get("position"), (Array<double[]>)item.get("stroke"));
		}
		else if (type == UNDO_TYPE_CLEAR)
		{
			// The snapshot is copied again so that later edits to strokes leave the stored item
			// intact for another redo and undo.
			strokes = newStrokeBuffer((Array<Array<double[]>>)item.get("strokes"));
		}
		changeState();
	}

	public void redo()
	{
		// Reapplies the item at the cursor and then advances, mirroring undo.
		if (undoPosition >= undoBuffer.length()) return;
		Hash<Object> item = undoBuffer.$(undoPosition);
		++undoPosition;
		Integer type = (Integer)item.get("type");
		if (type == UNDO_TYPE_ADD)
		{
			strokes.push((Array<double[]>)item.get("stroke"));
		}
		else if (type == UNDO_TYPE_REMOVE)
		{
			strokes.splice((Integer)item.get("position"), 1);
		}
		else if (type == UNDO_TYPE_CLEAR)
		{
			strokes = newStrokeBuffer(null);
		}
		changeState();
	}

	public void clear()
	{
		Hash<Object> item = new Hash<Object>();
		item.set("type", UNDO_TYPE_CLEAR);
		// A shallow copy of the list: the stroke arrays are shared, but later pushes or splices on
		// strokes do not touch the snapshot.
		item.set("strokes", newStrokeBuffer(strokes));
		insertUndoItem(item);
		strokes = newStrokeBuffer(null);
		changeState();
	}

	public boolean isEmpty()
	{
		return strokes.length() == 0;
	}

	public boolean canUndo()
	{
		return undoPosition > 0;
	}

	public boolean canRedo()
	{
		return undoPosition < undoBuffer.length();
	}

	// Normal
	public void mouseClick(MouseEvent e) {}

	public void mouseDoubleClick(MouseEvent e) {}

	public void mousePress(MouseEvent e)
	{
		// Only the left button draws. The stroke and its undo item exist before the first point is
		// tested, so a press outside the canvas leaves an empty stroke.
		if (e.getButton() != MouseButtonCode.LEFT_BUTTON) return;
		e.preventDefault(); // So touch screenscrolling is not triggered

		startStroke();
		addPoint(new double[] {e.getX(), e.getY()});
		painting = true;
	}

	public void mouseMove(MouseMotionEvent e)
	{
		if (painting)
		{
			e.preventDefault(); // So touch screenscrolling is not triggered
			addPoint(new double[] {e.getX(), e.getY()});
		}
	}

	public void mouseRelease(MouseEvent e)
	{
		// Captured before painting is cleared, so listeners are told only when a stroke was in
		// progress. getDeletionPolygon must run while painting is still true, or it returns null.
		boolean changed = painting;
		Array<double[]> deletionPolygon = getDeletionPolygon();
		if (deletionPolygon != null)
		{
			applyDeletionGesture();
			painting = false;

			// This is only needed on deletion, because ordinary points already call changeState in
			// addPoint.
			changeState();
		}
		else
		{
			painting = false;
		}

		if (changed)
		{
			Iterator<DrawingListener> iter = listeners.iterator();
			while(iter.hasNext()) iter.next().drawingStrokesChanged(this);
		}
	}

	public void mouseEnter(MouseEvent e) {}

	public void mouseExit(MouseEvent e)
	{
		// Leaving the panel ends the stroke as if released. mouseRelease never reads its event,
		// which also lets touchRelease pass null.
		mouseRelease(e);
	}

	// Touch
	public void touchPress(TouchEvent e)
	{
		// A second finger while painting undoes the stroke's ADD item, which pops the stroke being
		// drawn. Three or more touches are ignored, and no multi-touch press starts a stroke.
		if (e.getTouches().length() > 1)
		{
			if (painting && e.getTouches().length() == 2)
			{
				painting = false;
				undo();
			}
			return;
		}

		startStroke();

		Touch touch = e.getTouches().$(0);
		addPoint(new double[] {touch.getX(), touch.getY()});
		painting = true;
	}

	public void touchRelease(TouchEvent e)
	{
		mouseRelease(null);
		e.preventDefault(); // To prevent emulated mouseClick event
	}

	public void touchMove(TouchEvent e)
	{
		if (e.getTouches().length() > 1) return;

		if (painting)
		{
			e.preventDefault(); // So touch screenscrolling is not triggered
			Touch touch = e.getTouches().$(0);
			addPoint(new double[] {touch.getX(), touch.getY()});
		}
	}

	private Array<Array<double[]>> newStrokeBuffer(Array<Array<double[]>> a)
	{
		Array<Array<double[]>> r = new  Array<Array<double[]>>();
		if (a != null)
		{
			Iterator<Array<double[]>> iter = a.iterator();
			while(iter.hasNext()) r.push(iter.next());
		}
		return r;
	}

	private Array<double[]> startStroke()
	{
		Array<double[]> stroke = new Array<double[]>();
		strokes.push(stroke);
		Hash<Object> item = new Hash<Object>();
		item.set("type", UNDO_TYPE_ADD);
		item.set("stroke", stroke);
		insertUndoItem(item);
		return stroke;
	}

	private void addPoint(double[] p)
	{
		// Without a current stroke there is nowhere to append.
		if (strokes.length() == 0) return;

		// Points outside the canvas are dropped silently rather than clamped.
		if (p[0] < 0 || p[1] < 0 || p[0] > canvasWidth || p[1] > canvasHeight) return;

		// Stored in virtual coordinates so strokes follow strokesDX/DY and strokesZoom.
		strokes.$(strokes.length() - 1).push(realToVirtualPoint(p));
		changeState();

		Iterator<DrawingListener> iter = listeners.iterator();
		while(iter.hasNext()) iter.next().drawingPointsChanged(this);
	}

	private void applyDeletionGesture()
	{
		// Remove the gesture stroke itself together with its undo item
		strokes.pop();
		discardLastUndoItem();

		// i is not advanced after a splice, because the next stroke shifts into slot i. With A, B,
		// C, D where B and C are deleted, both are recorded at position 1; undo restores C at 1,
		// then B at 1, giving A, B, C, D again.
		int i = 0;
		while (i < strokes.length())
		{
			if (strokeIsContained(strokes.$(i), lastDeletedStrokes))
			{
				Hash<Object> item  = new Hash<Object>();
				item.set("type", UNDO_TYPE_REMOVE);
				item.set("stroke", strokes.$(i));
				item.set("position", i);
				insertUndoItem(item);
				strokes.splice(i, 1);
			}
			else
			{
				++i;
			}
		}
	}

	private boolean strokeIsContained(Array<double[]> stroke, Array<Array<double[]>> strokes)
	{
		// Compares by reference, so a stroke with equal points but a different object is not
		// matched. Null on either side means not contained.
		if (stroke == null || strokes == null) return false;

		Iterator<Array<double[]>> iter = strokes.iterator();
		while (iter.hasNext())
		{
			if (iter.next() == stroke) return true;
		}

		return false;
	}

	private boolean strokeIsDeleted(Array<double[]> stroke, Array<double[]> deletionPolygon)
	{
		// A stroke is hit if any point lies inside the polygon or any of its segments crosses a
		// segment between consecutive polygon vertices. A single-point stroke is only tested for
		// containment.
		if (stroke.length() == 0) return false;

		Iterator<double[]> iterStroke = stroke.iterator();
		double[] prevPoint = iterStroke.next();
		if (GeometryTools.pointInsidePolygon(prevPoint, deletionPolygon)) return true;

		while (iterStroke.hasNext())
		{
			double[] strokePoint = iterStroke.next();

			if (GeometryTools.pointInsidePolygon(strokePoint, deletionPolygon)) return true;

			Iterator<double[]> iter = deletionPolygon.iterator();
			double[] prevDelPoint = iter.next();

			while (iter.hasNext())
			{
				double[] delPoint = iter.next();
				if (GeometryTools.segmentsIntersect(prevPoint, strokePoint, prevDelPoint, delPoint)) return true;
				prevDelPoint = delPoint;
			}

			prevPoint = strokePoint;
		}

		return false;
	}

	private void resetUndoBuffer()
	{
		undoBuffer = new Array<Hash<Object>>();
		undoPosition= 0;
	}

	private void deleteRedoBuffer()
	{
		// Removes every item from the cursor to the end, the ones that could be redone.
		undoBuffer.splice(undoPosition, undoBuffer.length() - undoPosition);
	}

	private void insertUndoItem(Hash<Object> item)
	{
		// The item goes at the cursor, then everything after it is dropped, so a new action always
		// ends redo history.
		undoBuffer.insert(undoPosition, item);
		++undoPosition;
		deleteRedoBuffer();
	}

	private void discardLastUndoItem()
	{
		// Removes the item just below the cursor, so it requires undoPosition > 0.
		undoBuffer.splice(undoPosition - 1, 1);
		--undoPosition;
	}

	public void stateChanged(ChangeEvent e)
	{
		updateEmptyStyle();
	}

	private void updateEmptyStyle()
	{
		// The empty class is shown only when there are no strokes and showEmptyStyle has not
		// turned it off.
		if (strokes.length() == 0 && emptyStyleShown) addClass(CLASS_DRAWING_PANEL_EMPTY);
		else removeClass(CLASS_DRAWING_PANEL_EMPTY);
	}
}
