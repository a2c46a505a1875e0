// Part of the stand-in for the payment front server (see StubServer).
package com.tcpay.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogs the server serves (regions, banks, products, bills, flights, game areas...), read
 * from the plain data file stubs/server/catalog.txt: one record a line, "kind|field|field...";
 * blank lines and lines starting with # are skipped. The file's header names each kind's fields.
 */
public final class Catalog {

	private final Map<String, List<String[]>> rows = new LinkedHashMap<String, List<String[]>>();

	static Catalog read(Path file) throws IOException {
		Catalog c = new Catalog();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			List<String[]> list = c.rows.get(f[0]);
			if (list == null) {
				c.rows.put(f[0], list = new ArrayList<String[]>());
			}
			list.add(Arrays.copyOfRange(f, 1, f.length));
		}
		return c;
	}

	/** The records of one kind, in file order, without the kind; empty when there are none. */
	public List<String[]> rows(String kind) {
		List<String[]> list = rows.get(kind);
		return list == null ? new ArrayList<String[]>() : list;
	}
}
