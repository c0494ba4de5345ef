#!/usr/bin/env python3
"""Stand-in for the two TfL Unified API calls that the app's web pages make, for runs on this
machine: GET /Line/Mode/{modes}/Status and GET /Cabwise/search?lat=&lon=&radius=&optype=.
It answers from tfl_api_data.json beside it. Usage: python3 stubs/tfl_api.py [port] (default 8765);
then open a page with ?api=http://127.0.0.1:8765"""
import json
import math
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'tfl_api_data.json')) as f:
    DATA = json.load(f)


def metres(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


def line_status(modes):
    return [line for line in DATA['lines'] if line['modeName'] in modes]


def cabwise(query):
    lat, lon = float(query['lat'][0]), float(query['lon'][0])
    radius = float(query.get('radius', ['1000'])[0])
    types = query.get('optype', ['Taxi,Minicab'])[0].split(',')
    found = []
    for op in DATA['operators']:
        distance = metres(lat, lon, op['Latitude'], op['Longitude'])
        if distance <= radius and op['OperatorType'] in types:
            found.append(dict(op, Distance=round(distance / 1609.344, 2)))
    found.sort(key=lambda op: op['Distance'])
    return {'Operators': {'OperatorList': found[:int(query.get('maxResults', ['20'])[0])]}}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        parts = [unquote(p) for p in url.path.strip('/').split('/')]
        if len(parts) == 4 and parts[0] == 'Line' and parts[1] == 'Mode' and parts[3] == 'Status':
            self.answer(200, line_status(parts[2].split(',')))
        elif parts == ['Cabwise', 'search'] and 'lat' in parse_qs(url.query) and 'lon' in parse_qs(url.query):
            self.answer(200, cabwise(parse_qs(url.query)))
        else:
            self.answer(404, {'message': 'not found: ' + url.path})

    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Access-Control-Allow-Origin', '*')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print('TfL API stand-in on http://127.0.0.1:%d' % port, flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
