// Stand-in for the maker's com.ai.bss.infrastructure.util.ExportExcelUtils, which is not served:
// writes the title and the rows, whose fields are joined by "~@~", as a CSV text file.
package com.ai.bss.infrastructure.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class ExportExcelUtils {

    private static final String SEPARATOR = "~@~";

    /**
     * 将标题和最多 maxRows 行数据写入 filePath，失败时返回 false
     */
    public static boolean exportFile(String fileName, String title, List<String> rows, int maxRows, String filePath) {
        List<String> lines = new ArrayList<>();
        lines.add(toCsvLine(title));
        for (String row : rows.subList(0, Math.min(rows.size(), maxRows))) {
            lines.add(toCsvLine(row));
        }
        try {
            Files.write(Paths.get(filePath), lines, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String toCsvLine(String row) {
        String[] fields = row.split(SEPARATOR, -1);
        int count = row.endsWith(SEPARATOR) ? fields.length - 1 : fields.length;
        StringJoiner line = new StringJoiner(",");
        for (int i = 0; i < count; i++) {
            String field = fields[i];
            if (field.contains(",") || field.contains("\"") || field.contains("\n")) {
                field = "\"" + field.replace("\"", "\"\"") + "\"";
            }
            line.add(field);
        }
        return line.toString();
    }
}
