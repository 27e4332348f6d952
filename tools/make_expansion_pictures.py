#!/usr/bin/env python3
"""Makes the placeholder plate pictures that the stand-in server zips into the expansion file.

For each plate (ZFICHE) of src/main/assets/Netter.sqlite it writes stubs/data/expansion/images/<ZIMAGE>
(600x800) and stubs/data/expansion/thumbs/<ZSMALLIMAGE> (120x160): one solid ellipse on a light
background, its colour set by the plate id so plates tell apart. It then prints the size of the zip
that standin.ExpansionFile serves (stored entries), which ExpansionUtils.MAIN_SIZE must equal.
Run: python3 tools/make_expansion_pictures.py [path/to/Netter.sqlite]
"""
import colorsys
import os
import shutil
import sqlite3
import struct
import sys
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
DB = os.path.join(ROOT, "src", "main", "assets", "Netter.sqlite")
OUT = os.path.join(ROOT, "stubs", "data", "expansion")
BACKGROUND = bytes((242, 242, 242))


def png(width, height, colour):
    """An RGB PNG with one filled ellipse of the given colour in the middle."""
    rows = []
    cx, cy, rx, ry = width / 2, height / 2, width * 0.4, height * 0.4
    for y in range(height):
        dy = (y + 0.5 - cy) / ry
        if abs(dy) < 1:
            half = rx * (1 - dy * dy) ** 0.5
            x0, x1 = int(round(cx - half)), int(round(cx + half))
        else:
            x0 = x1 = 0
        rows.append(b"\0" + BACKGROUND * x0 + colour * (x1 - x0) + BACKGROUND * (width - x1))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b""))


def main():
    db = sqlite3.connect(sys.argv[1] if len(sys.argv) > 1 else DB)
    plates = db.execute("SELECT Z_PK, ZIMAGE, ZSMALLIMAGE FROM ZFICHE ORDER BY Z_PK").fetchall()
    db.close()
    shutil.rmtree(OUT, ignore_errors=True)
    zip_size = 22
    for folder, size, index in (("images", (600, 800), 1), ("thumbs", (120, 160), 2)):
        os.makedirs(os.path.join(OUT, folder))
        for plate in plates:
            hue = (plate[0] * 0.618034) % 1.0
            colour = bytes(int(c * 255) for c in colorsys.hsv_to_rgb(hue, 0.7, 0.85))
            data = png(size[0], size[1], colour)
            with open(os.path.join(OUT, folder, plate[index]), "wb") as f:
                f.write(data)
            name = len((folder + "/" + plate[index]).encode("utf-8"))
            zip_size += 30 + name + len(data) + 46 + name
    print("%d plates; expansion zip size: %d bytes (ExpansionUtils.MAIN_SIZE)" % (len(plates), zip_size))


if __name__ == "__main__":
    main()
