#!/usr/bin/env python3
"""Stand-in for the PDF service, a server that can't be had here. It runs on this machine only:
http on 127.0.0.1:80 and https on 127.0.0.1:443 (certificate and key given as arguments).
GET  /pdfeditor.txt              answers this server's own base address.
POST /apps-v5/pdfViewerEditable  (multipart part "file", a PDF) answers editable HTML made by
                                 poppler's pdftohtml, or "Cannot render" when that fails.
POST /apps-v3/ocrtxt3            (part "file", an image) answers the text that tesseract reads,
                                 or status 500 when that fails."""
import os
import re
import ssl
import subprocess
import sys
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

BASE = "http://localhost"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path == "/pdfeditor.txt":
            self.answer(200, BASE)
        else:
            self.answer(404, "Not found")

    def do_POST(self):
        with tempfile.TemporaryDirectory() as work:
            upload = os.path.join(work, "upload")
            with open(upload, "wb") as f:
                f.write(self.file_part())
            if self.path == "/apps-v5/pdfViewerEditable":
                html = subprocess.run(["pdftohtml", "-q", "-s", "-noframes", "-dataurls", "-stdout", upload],
                                      capture_output=True)
                if html.returncode == 0 and b"<body" in html.stdout:
                    self.answer(200, html.stdout.decode("utf-8", "replace").replace("<body", '<body contenteditable="true"', 1),
                                "text/html")
                else:
                    self.answer(200, "Cannot render")
            elif self.path == "/apps-v3/ocrtxt3":
                text = subprocess.run(["tesseract", upload, "stdout"], capture_output=True)
                if text.returncode == 0:
                    self.answer(200, text.stdout.decode("utf-8", "replace"))
                else:
                    self.answer(500, "OCR failed")
            else:
                self.answer(404, "Not found")

    def file_part(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        boundary = re.search(r'boundary="?([^";]+)', self.headers.get("Content-Type", ""))
        for part in body.split(b"--" + boundary.group(1).encode()) if boundary else []:
            head, _, data = part.partition(b"\r\n\r\n")
            if b'name="file"' in head:
                return data[:-2]
        return b""

    def answer(self, status, text, kind="text/plain"):
        data = text.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind + "; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    plain = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    secure = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(sys.argv[1], sys.argv[2])
    secure.socket = context.wrap_socket(secure.socket, server_side=True)
    threading.Thread(target=secure.serve_forever, daemon=True).start()
    print("pdfservice ready", flush=True)
    plain.serve_forever()
