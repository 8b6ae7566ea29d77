package com.zenmevia.hawk.profiler.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * A class to display the OS-9 profiler progress, as a time history
 */

public class ProgressHistoryPanel extends JPanel
{
	// Array containing data
	int _history[];

	// Index to start of data (one point after the end of the data)
	int _start;

	// Number of valid data points
	int _numValid;

	// Size of data buffer
	int _historySize;

	// Min and max values
	int _min, _max;

	/**
	 * Constructor to set up the data, min and max values, and set a bevelled border.
	 * @param size   The number of data points to display -- this determines the size of
	 *               the data buffer, and also length of any subsequent plot.
	 * @param min    Minimum expected value of any data sample
	 * @param max    Maximum expected value of any data sample
	 */
		
	public ProgressHistoryPanel(int size, int min, int max)
	{
		_history = new int[size];
		// Newest writes go at _start, which then steps down one slot and wraps, so the buffer
		// fills from the last slot towards slot 0.
		_start = size - 1;
		_numValid = 0;
		_historySize = size;
		_min = min;
		_max = max;
		setBorder(new SoftBevelBorder(BevelBorder.RAISED));
	}

	/**
	 * Add a data point to the history.
	 * @param dataPoint the new data point
	 */

	public void addDataPoint(int dataPoint)
	{
		// Clamp datapoint to the min/max range

		if (dataPoint > _max)
			dataPoint = _max;
		else if (dataPoint < _min)
			dataPoint = _min;

		_history[_start] = dataPoint;

		// The test uses the old value, so a write at slot 0 wraps _start to the last slot. With
		// size 100, writing at 0 leaves _start at 99.
		if (_start-- == 0)
			_start = _historySize - 1;

		// Saturates at the buffer size; once full, each new point overwrites the oldest one
		// instead of growing the count.
		if (_numValid < _historySize)
			_numValid ++;
	}

	/**
	 * Clear all data previously received
	 */

	public void clearAllData()
	{
		// The array is left as it is; resetting the count and start index is enough because
		// paintComponent reads only _numValid slots.
		_numValid = 0;
		_start = _historySize - 1;
	}

	/**
	 * Get the number of valid datapoints
	 * @return The number of datapoints collected
	 */

	public int getNumDataPoints()
	{
		return _numValid;
	}

	/**
	 * Set the minimum and maximum values to the chart
	 * @param min Minimum value for any data point
	 * @param max Maximum value for any data point
	 */

	public void setMinMax(int min, int max)
	{
		_min = min;
		_max = max;
	}

	/**
	 * Redefined to draw the collected data.
	 * @param graphics Used to draw the data graphs
	 */

	protected void paintComponent(Graphics graphics)
	{
		// For min 0 and max 100, graphSize is 101 and roundFix is 50, half the divisor, so the
		// scaling below rounds to nearest.
		int graphSize = _max - _min + 1;
		int x = 0;
		int roundFix = graphSize / 2;

		Insets insets = getInsets();

		int rightEdge = getWidth() - insets.right;
		int bottomEdge = getHeight() - insets.bottom;
		int lastX = -1, lastY = -1;
		int vGraphPadding = insets.bottom + insets.top;
		int vGraphSize = getHeight() - vGraphPadding;

		// Draw a grid in the background at 25%, 50% and 75%

		graphics.setColor(Color.gray);

		// The horizontal grid lines are placed at fractions of bottomEdge, not of the inner
		// height.
		graphics.drawLine(0, bottomEdge / 4, rightEdge, bottomEdge / 4);
		graphics.drawLine(0, bottomEdge / 2, rightEdge, bottomEdge / 2);
		graphics.drawLine(0, 3 * bottomEdge / 4, rightEdge, 3 * bottomEdge / 4);

		// Draw data in the foreground

		graphics.setColor(getForeground());

		// The plotted count is capped by the inner width in pixels and by the number of valid
		// points.
		int numDataPoints = getWidth() - (insets.left + insets.right);

		if (_numValid < numDataPoints)
			numDataPoints = _numValid;

		// The newest point is one step past _start, so drawing starts there; once the buffer has
		// filled, the last step wraps round to the oldest point, at _start.
		for (int index = 1; index <= numDataPoints; index ++)
		{
			graphics.setColor(getForeground());

			int historyValue = index + _start;

			if (historyValue >= _historySize)
				historyValue -= _historySize;

			// For value 50 with min 0, vGraphSize 202 and graphSize 101, (10100 + 50) / 101 = 100,
			// so the point is 100 pixels above bottomEdge.
			int y = bottomEdge - (((_history[historyValue] - _min) * vGraphSize + roundFix) / graphSize);

			// Each point sits 2 pixels to the left of the one before it.
			x = rightEdge - index * 2;

			// The first point has nothing to join to, so it is drawn as a 2-pixel stub.
			if (lastY == -1)
				graphics.drawLine(x,y, x+1, y);
			else
				graphics.drawLine(x, y, lastX, lastY);

			lastY = y;
			lastX = x;
		}

		// Draw a vertical grid line every 40 pixels, aligned with the last plotted point

		for (int xi = rightEdge; xi >= 0; xi --)
		{
			// The lines fall where xi has the same remainder mod 40 as the last plotted x. With no
			// points drawn, x stays 0 and the lines fall on multiples of 40.
			if (xi % 40 == x % 40)
			{
				graphics.setColor(Color.lightGray);
				graphics.drawLine(xi + 1, 0, xi + 1, bottomEdge);
				graphics.setColor(Color.gray);
				graphics.drawLine(xi, 0, xi, bottomEdge);
			}
		}
	}
}
