/*
 * Reads a schema file named by its path and parses it into a JDOM document.
 */
package psdi.iface.webservices;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jdom.Document;

import psdi.iface.util.XMLUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The schema kept in an external schema file.
 */
public class ExternalSchemaGenerator {
	private final String fileName;

	public ExternalSchemaGenerator(String fileName) {
		this.fileName = fileName;
	}

	public Document generateSchemaAsDocument() throws MXException {
		try {
			// A relative name resolves against the working directory. A read error becomes nofile,
			// and a parse error becomes badxml.
			return XMLUtils.convertBytesToDocument(Files.readAllBytes(Paths.get(fileName)));
		} catch (IOException e) {
			throw new MXApplicationException("iface", "nofile", new String[] { fileName }, e);
		}
	}
}
