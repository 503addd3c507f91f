#!/usr/bin/env python3
# Writes files/sample.pdf, the course material PDF served by the stand-in course server
# (stubs/java/stubserver/CourseServer.java): 3 pages of different sizes, hand-made, valid xref.
import os

PAGES = [  # (width, height in points, title, colour)
    (595, 842, "Page 1 - A4 portrait", "0.20 0.45 0.85"),
    (842, 595, "Page 2 - A4 landscape", "0.15 0.65 0.35"),
    (420, 420, "Page 3 - square", "0.85 0.35 0.20"),
]

def build():
    objs = []  # object bodies, index + 1 = object number
    objs.append(b"<< /Type /Catalog /Pages 2 0 R >>")
    objs.append(None)  # pages tree, filled below
    objs.append(b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
    kids = []
    for w, h, title, rgb in PAGES:
        content = (
            f"{rgb} rg 36 36 {w - 72} {h - 72} re f\n"
            f"1 1 1 rg 60 {h - 140} {w - 120} 60 re f\n"
            f"BT /F1 28 Tf 0 0 0 rg 72 {h - 122} Td ({title}) Tj ET\n"
            f"BT /F1 14 Tf 1 1 1 rg 72 72 Td (Size {w} x {h} pt) Tj ET\n"
        ).encode("ascii")
        objs.append(b"<< /Length %d >>\nstream\n" % len(content) + content + b"endstream")
        content_no = len(objs)
        objs.append(
            f"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 {w} {h}] "
            f"/Resources << /Font << /F1 3 0 R >> >> /Contents {content_no} 0 R >>".encode("ascii"))
        kids.append(len(objs))
    objs[1] = ("<< /Type /Pages /Kids [%s] /Count %d >>"
               % (" ".join(f"{k} 0 R" for k in kids), len(kids))).encode("ascii")
    out = bytearray(b"%PDF-1.4\n%\xe2\xe3\xcf\xd3\n")
    offsets = []
    for i, body in enumerate(objs, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n" % i + body + b"\nendobj\n"
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)
    for off in offsets:
        out += b"%010d 00000 n \n" % off
    out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)
    return bytes(out)

if __name__ == "__main__":
    path = os.path.join(os.path.dirname(os.path.abspath(__file__)), "files", "sample.pdf")
    with open(path, "wb") as f:
        f.write(build())
    print(path)
