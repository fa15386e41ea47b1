"""Stand-in for the courier's source/agen.php, which can't be reached from here.

Answers a POST whose form field "agen" names a regency with a JSON array of that regency's
agents, each {"Alamat": ..., "telp": ..., "fax": ...}; a regency with no agents gets the one
entry whose fields read "KOSONG". The app reaches it as a proxy, so the request line carries the
whole URL. Usage: python3 stubs/agen_server.py PORT
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

AGENTS = {
    "SLEMAN": [
        ("Jl. Kaliurang Km 7 No. 12, Ngaglik", "0274-881201", "0274-881202"),
        ("Jl. Magelang Km 10 No. 4, Mlati", "0274-866310", "-"),
        ("Jl. Solo Km 9 No. 21, Kalasan", "0274-497715", "0274-497716"),
    ],
    "BANTUL": [
        ("Jl. Parangtritis Km 5 No. 8, Sewon", "0274-367120", "0274-367121"),
        ("Jl. Wonosari Km 6 No. 30, Banguntapan", "0274-450918", "-"),
    ],
    "KULON PROGO": [
        ("Jl. Wates Km 20 No. 2, Sentolo", "0274-774412", "-"),
        ("Jl. Khudori No. 15, Wates", "0274-773050", "0274-773051"),
    ],
}
NONE = [("KOSONG", "KOSONG", "KOSONG")]


class AgenHandler(BaseHTTPRequestHandler):
    def do_POST(self):
        if not urlsplit(self.path).path.endswith("/agen.php"):
            self.send_error(404)
            return
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
        regency = form.get("agen", [""])[0]
        agents = [{"Alamat": a, "telp": t, "fax": f} for a, t, f in AGENTS.get(regency, NONE)]
        body = json.dumps(agents).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), AgenHandler).serve_forever()
