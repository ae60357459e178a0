#!/usr/bin/env python3
"""Makes the stand-in's map tiles: plain solid-colour 256x256 PNG placeholders for every tile of
the resort's bounds (resortGPSInfo in data/cms/applicationSettings.plist) at the trail map's zoom
levels, and the TMS TileMap XML that the tile URL (R.string.tile_source_url) answers with.

The app asks for map zoom z as {z-1}/{x}/{2^z-1-y}.png (TMS rows count from the south); the colour
tells the zoom level, two shades in a checkerboard show the tile edges.
Run from the project root: python3 stubs/server/make_tiles.py
"""
import math, os, plistlib, struct, zlib

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
OUT = os.path.join(DATA, 'tiles')
URL = 'http://localhost:8080/tiles/'
ZOOMS = (15, 16, 17)  # PelmeNoTileFactory.MIN_ZOOM_LEVEL .. MAX_ZOOM_LEVEL
COLOURS = {15: ((0x6f, 0xa8, 0xdc), (0x5b, 0x94, 0xc8)),
           16: ((0x93, 0xc4, 0x7d), (0x7f, 0xb0, 0x69)),
           17: ((0xf6, 0xb2, 0x6b), (0xe2, 0x9e, 0x57))}


def png(rgb, size=256):
    row = b'\0' + bytes(rgb) * size
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * size, 9)) + chunk(b'IEND', b''))


def tile(lat, lon, z):
    n = 2 ** z
    r = math.radians(lat)
    return int((lon + 180) / 360 * n), int((1 - math.log(math.tan(r) + 1 / math.cos(r)) / math.pi) / 2 * n)


with open(os.path.join(DATA, 'cms', 'applicationSettings.plist'), 'rb') as f:
    gps = plistlib.load(f)['resortGPSInfo']
bl, tr = gps['bottomLeft'], gps['topRight']
count = 0
for z in ZOOMS:
    x1, y1 = tile(tr['latitude'], bl['longitude'], z)
    x2, y2 = tile(bl['latitude'], tr['longitude'], z)
    for x in range(x1, x2 + 1):
        for y in range(y1, y2 + 1):
            folder = os.path.join(OUT, str(z - 1), str(x))
            os.makedirs(folder, exist_ok=True)
            with open(os.path.join(folder, '%d.png' % (2 ** z - 1 - y)), 'wb') as f:
                f.write(png(COLOURS[z][(x + y) % 2]))
            count += 1

sets = ''.join('    <TileSet href="%s%d" units-per-pixel="%.10f" order="%d"/>\n'
               % (URL, z - 1, 156543.0339 / 2 ** (z - 1), z - 1) for z in ZOOMS)
with open(os.path.join(OUT, 'index.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="UTF-8"?>\n'
            '<TileMap version="1.0.0" tilemapservice="http://localhost:8080/">\n'
            '  <Title>%s trail map</Title>\n'
            '  <Abstract>Placeholder tiles of the resort bounds</Abstract>\n'
            '  <SRS>EPSG:900913</SRS>\n'
            '  <BoundingBox minx="%s" miny="%s" maxx="%s" maxy="%s"/>\n'
            '  <Origin x="-180" y="-90"/>\n'
            '  <TileFormat width="256" height="256" mime-type="image/png" extension="png"/>\n'
            '  <TileSets>\n%s  </TileSets>\n'
            '</TileMap>\n' % (gps['displayName'], bl['longitude'], bl['latitude'], tr['longitude'], tr['latitude'], sets))
print('%d tiles in %s' % (count, OUT))
