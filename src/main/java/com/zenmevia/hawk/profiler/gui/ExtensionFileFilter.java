/*
 * Filters a Swing file chooser by file-name extension and always accepts directories so that the
 * user can still navigate. Each extension is normalised once, on construction, to lower case with
 * a leading dot, and matching against the end of a path ignores case. The description is null
 * until setDescription builds it from the stored extensions.
 */
package com.zenmevia.hawk.profiler.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter extends FileFilter
{
	private String[]	_extensions = null;
	private String		_description = null;

	/**
	 * Create filter. A leading '.' on the extension is optional.
	 * @param extension file extension to filter on
	 */

	public ExtensionFileFilter(String extension)
	{
		_extensions = new String[1];

		addExtension(extension, 0);
	}

	/**
	 * Create filter. A leading '.' on each extension is optional.
	 * @param extensions array of extenstions to filter on
	 */

	public ExtensionFileFilter(String[] extensions)
	{
		_extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++)
		{
			addExtension(extensions[i], i);
		}
	}

	public boolean accept(File f)
	{
		boolean result = false;
		if (f != null)
		{
			if (f.isDirectory())
			{
				result = true;
			}
			else
			{
				result = filenameHasExtension(f.getPath());
			}
		}
		return result;
	}

	protected boolean filenameHasExtension(String file)
	{
		boolean result = false;
		int fileLen = file.length();

		for (int i = 0; i < _extensions.length && result == false; i++)
		{
			String ext = _extensions[i];
			int extLen = ext.length();

			// The path must be strictly longer than the extension, so a file named just ".sym"
			// fails. For "A.SYM" the last four characters, ".SYM", match ".sym" when case is
			// ignored.
			if (fileLen > extLen &&
				file.regionMatches(true, (fileLen - extLen), ext, 0, extLen))
			{
				result = true;
			}
		}
		return result;
	}

	protected void addExtension(String extension, int index)
	{
		// The extension must be non-empty because its first character is read; "SYM" and ".sym"
		// both become ".sym".
		if (extension.charAt(0) != '.')
		{
			_extensions[index] = "." + extension.toLowerCase();
		}
		else
		{
			_extensions[index] = extension.toLowerCase();
		}

	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String description)
	{
		StringBuffer desc = new StringBuffer(100);
		desc.append(description);
		desc.append(" (");
		// With the extensions ".sym" and ".dbg", the description "Symbols" becomes "Symbols
		// (*.sym, *.dbg)".
		for (int i = 0; i < _extensions.length; i++)
		{
			desc.append("*");
			desc.append(_extensions[i]);
			if (i + 1 < _extensions.length)
			{
				desc.append(", ");
			}
		}
		desc.append(")");
		_description = desc.toString();
	}
}
