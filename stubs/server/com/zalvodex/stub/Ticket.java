package com.zalvodex.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Part of the ERP stand-in (see ErpServer): the small-ticket picture of printsmallTicket, a PNG a
 * Bluetooth printer prints as a bitmap. One line a master field and a detail line; the text is
 * drawn when the JVM has fonts, else the lines are left blank.
 */
final class Ticket {
    private Ticket() {
    }

    static byte[] png(JsonObject body) throws IOException {
        List<String> lines = new ArrayList<>();
        JsonObject master = Json.obj(body.get("master"));
        for (String k : master.keySet()) lines.add(k + ": " + Json.text(master.get(k)));
        lines.add("--------------------------------");
        for (JsonElement e : Json.array(body.get("detailed"))) {
            StringBuilder line = new StringBuilder();
            JsonObject d = Json.obj(e);
            for (String k : d.keySet()) line.append(Json.text(d.get(k))).append(' ');
            lines.add(line.toString().trim());
        }
        BufferedImage img = new BufferedImage(384, 24 * (lines.size() + 2), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        try {
            for (int i = 0; i < lines.size(); i++) g.drawString(lines.get(i), 8, 24 * (i + 1));
        } catch (Throwable noFonts) {
            // headless JVM without fonts: a blank ticket of the right length
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
