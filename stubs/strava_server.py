#!/usr/bin/env python3
# Plain stand-in for Strava's web API (a sign-in service, not rebuilt), on 127.0.0.1 only: it answers the calls
# of the app's app.handlers.StravaClient and StravaUploader. It issues a code on /oauth/authorize, a token for
# that code, keeps uploaded FIT activities under DIR and lists and returns them (details, laps, streams).
# Usage: python3 stubs/strava_server.py DIR [PORT]   (port 8089 by default; the app's setting strava_url
# then holds http://127.0.0.1:PORT). There is one athlete; its name is the "first last" line of DIR/athlete.txt.
import json, os, re, secrets, struct, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlparse

DIR = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else 'strava-data')
PORT = int(sys.argv[2]) if len(sys.argv) > 2 else 8089
STATE = os.path.join(DIR, 'state.json')
FIT_EPOCH = 631065600
TOKEN_LIFE = 6 * 3600
lock = threading.Lock()


def load():
    if os.path.exists(STATE):
        with open(STATE) as f:
            return json.load(f)
    return {'codes': [], 'tokens': {}, 'refresh': [], 'uploads': {}, 'activities': {}, 'next_id': 1000}


def save(st):
    with open(STATE + '.new', 'w') as f:
        json.dump(st, f)
    os.replace(STATE + '.new', STATE)


def athlete():
    name = 'Strava Athlete'
    path = os.path.join(DIR, 'athlete.txt')
    if os.path.exists(path):
        with open(path) as f:
            name = f.readline().strip() or name
    first, _, last = name.partition(' ')
    return {'id': 1, 'username': None, 'resource_state': 2, 'firstname': first, 'lastname': last, 'city': None,
            'country': None, 'sex': None, 'premium': False}


def iso(t):
    return time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime(t))


# ---- FIT: the messages an activity needs (record 20, lap 19, session 18), by field number
TYPES = {0: ('B', 0xFF), 1: ('b', 0x7F), 2: ('B', 0xFF), 3: ('h', 0x7FFF), 4: ('H', 0xFFFF), 5: ('i', 0x7FFFFFFF),
         6: ('I', 0xFFFFFFFF), 8: ('f', None), 9: ('d', None), 10: ('B', 0), 11: ('H', 0), 12: ('I', 0),
         14: ('q', 0x7FFFFFFFFFFFFFFF), 15: ('Q', 0xFFFFFFFFFFFFFFFF), 16: ('Q', 0)}


def read_fit(data):
    if len(data) < 12 or data[8:12] != b'.FIT':
        raise ValueError('not a FIT file')
    pos, end = data[0], data[0] + struct.unpack('<I', data[4:8])[0]
    defs, msgs, last_ts = {}, [], 0
    while pos < end:
        h = data[pos]; pos += 1
        if h & 0x80:
            local, offset = (h >> 5) & 3, h & 0x1F
            last_ts = (last_ts & ~0x1F) + offset + (0x20 if offset < (last_ts & 0x1F) else 0)
        elif h & 0x40:
            arch, num, n = data[pos + 1], data[pos + 2:pos + 4], data[pos + 4]
            endian = '>' if arch else '<'
            fields = [tuple(data[pos + 5 + 3 * i:pos + 8 + 3 * i]) for i in range(n)]
            pos += 5 + 3 * n
            extra = 0
            if h & 0x20:
                extra = sum(data[pos + 2 + 3 * i] for i in range(data[pos]))
                pos += 1 + 3 * data[pos]
            defs[h & 0x0F] = (struct.unpack(endian + 'H', num)[0], endian, fields, extra)
            continue
        else:
            local = h & 0x0F
        num, endian, fields, extra = defs[local]
        msg = {}
        for fnum, size, base in fields:
            fmt, invalid = TYPES.get(base & 0x1F, (None, None))
            if fmt and struct.calcsize(fmt) == size:
                v = struct.unpack(endian + fmt, data[pos:pos + size])[0]
                if v != invalid:
                    msg[fnum] = v
            pos += size
        pos += extra
        if h & 0x80:
            msg[253] = last_ts
        elif 253 in msg:
            last_ts = msg[253]
        msgs.append((num, msg))
    return msgs


def activity_from_fit(data, name, desc, kind, aid):
    msgs = read_fit(data)
    recs = [m for n, m in msgs if n == 20 and 253 in m]
    if any(0 in m for m in recs):
        recs = [m for m in recs if 0 in m and 1 in m]
    if not recs:
        raise ValueError('no track points')
    t0 = recs[0][253]
    s = {'time': [m[253] - t0 for m in recs]}
    if 0 in recs[0]:
        s['latlng'] = [[round(m[0] * 180.0 / 2 ** 31, 6), round(m[1] * 180.0 / 2 ** 31, 6)] for m in recs]
    for key, fnum, scale, offset in (('distance', 5, 100.0, 0), ('altitude', 78, 5.0, 500), ('altitude', 2, 5.0, 500),
                                     ('velocity_smooth', 73, 1000.0, 0), ('velocity_smooth', 6, 1000.0, 0),
                                     ('heartrate', 3, 1, 0), ('cadence', 4, 1, 0), ('watts', 7, 1, 0), ('temp', 13, 1, 0)):
        if key not in s and any(fnum in m for m in recs):
            s[key] = [round(m.get(fnum, 0) / scale - offset, 2) if scale != 1 else m.get(fnum, 0) for m in recs]
    sess = next((m for n, m in msgs if n == 18), {})
    elapsed = s['time'][-1]
    moving = int(sess[8] / 1000) if 8 in sess else elapsed
    dist = s.get('distance', [0])[-1]
    alt = s.get('altitude', [])
    ascent = sess.get(22, sum(max(0, b - a) for a, b in zip(alt, alt[1:])))
    start = t0 + FIT_EPOCH
    act = {'resource_state': 3, 'athlete': {'id': 1, 'resource_state': 1}, 'name': name, 'description': desc,
           'distance': round(dist, 1), 'moving_time': moving, 'elapsed_time': elapsed,
           'total_elevation_gain': round(ascent, 1), 'type': kind, 'sport_type': kind, 'id': aid,
           'start_date': iso(start), 'start_date_local': iso(start), 'timezone': '(GMT+00:00) UTC',
           'trainer': False, 'manual': False, 'private': False,
           'average_speed': round(dist / moving, 3) if moving else 0.0,
           'max_speed': max(s.get('velocity_smooth', [0.0]))}
    for key, avg, top in (('heartrate', 'average_heartrate', 'max_heartrate'), ('watts', 'average_watts', 'max_watts'),
                          ('cadence', 'average_cadence', None)):
        if key in s:
            act[avg] = round(sum(s[key]) / len(s[key]), 1)
            if top:
                act[top] = max(s[key])
    laps = [m for n, m in msgs if n == 19] or [{2: t0, 7: elapsed * 1000, 8: moving * 1000, 9: dist * 100}]
    act['laps'] = [{'id': aid * 100 + i, 'resource_state': 2, 'name': 'Lap %d' % (i + 1),
                    'activity': {'id': aid, 'resource_state': 1}, 'athlete': {'id': 1, 'resource_state': 1},
                    'elapsed_time': int(m.get(7, 0) / 1000), 'moving_time': int(m.get(8, 0) / 1000),
                    'start_date': iso(m.get(2, t0) + FIT_EPOCH), 'start_date_local': iso(m.get(2, t0) + FIT_EPOCH),
                    'distance': round(m.get(9, 0) / 100.0, 1), 'lap_index': i + 1}
                   for i, m in enumerate(laps)]
    act['streams'] = s
    return act


def multipart(body, ctype):
    boundary = re.search(r'boundary=(\S+)', ctype).group(1).encode()
    parts = {}
    for part in body.split(b'--' + boundary)[1:]:
        if part.startswith(b'--'):
            break
        head, _, content = part.lstrip(b'\r\n').partition(b'\r\n\r\n')
        name = re.search(rb'name="([^"]*)"', head).group(1).decode()
        parts[name] = content[:-2] if content.endswith(b'\r\n') else content
    return parts


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, obj=None, location=None):
        body = json.dumps(obj, separators=(',', ':')).encode() if obj is not None else b''
        self.send_response(code)
        if location:
            self.send_header('Location', location)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def authorized(self, st):
        token = self.headers.get('Authorization', '')[7:]
        if st['tokens'].get(token, 0) > time.time():
            return True
        self.reply(401, {'message': 'Authorization Error', 'errors': [
            {'resource': 'Athlete', 'field': 'access_token', 'code': 'invalid'}]})
        return False

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        p = url.path.rstrip('/')
        with lock:
            st = load()
            if p == '/oauth/authorize':
                # sign-in and consent are taken as given; the browser goes on to the app's redirect
                code = secrets.token_hex(20)
                st['codes'].append(code)
                save(st)
                back = {'state': q.get('state', ''), 'code': code, 'scope': q.get('scope', '')}
                return self.reply(302, location='oauth://stracks/strava?' + urlencode(back))
            if not self.authorized(st):
                return
            acts = sorted(st['activities'].values(), key=lambda a: a['start_date'], reverse=True)
            m = re.fullmatch(r'/api/v3/activities/(\d+)(/laps|/streams/([\w,]+))?', p)
            if p == '/api/v3/athlete':
                return self.reply(200, athlete())
            if re.fullmatch(r'/api/v3/athletes/1/stats', p):
                rides = [a for a in acts if a['type'] == 'Ride']
                year = [a for a in rides if a['start_date'][:4] == time.strftime('%Y')]
                tot = lambda r: {'count': len(r), 'distance': int(sum(a['distance'] for a in r)),
                                 'moving_time': sum(a['moving_time'] for a in r),
                                 'elapsed_time': sum(a['elapsed_time'] for a in r),
                                 'elevation_gain': int(sum(a['total_elevation_gain'] for a in r))}
                return self.reply(200, {'biggest_ride_distance': max([a['distance'] for a in rides] or [0]),
                                        'all_ride_totals': tot(rides), 'ytd_ride_totals': tot(year)})
            if p == '/api/v3/athlete/activities':
                per, page = int(q.get('per_page', 30)), int(q.get('page', 1))
                strip = lambda a: {k: v for k, v in a.items() if k not in ('laps', 'streams', 'description')}
                return self.reply(200, [strip(a) for a in acts[(page - 1) * per:page * per]])
            if m and m.group(1) in st['activities']:
                act = st['activities'][m.group(1)]
                if m.group(2) == '/laps':
                    return self.reply(200, act['laps'])
                if m.group(3):
                    n = len(act['streams']['time'])
                    return self.reply(200, [{'type': k, 'data': act['streams'][k], 'series_type': 'distance',
                                             'original_size': n, 'resolution': 'high'}
                                            for k in m.group(3).split(',') if k in act['streams']])
                return self.reply(200, {k: v for k, v in act.items() if k != 'streams'})
            m = re.fullmatch(r'/api/v3/uploads/(\d+)', p)
            if m and m.group(1) in st['uploads']:
                up = st['uploads'][m.group(1)]
                up['status'] = up['final']
                up['activity_id'] = int(m.group(1)) if up['error'] is None else None
                save(st)
                return self.reply(200, {k: v for k, v in up.items() if k != 'final'})
        self.reply(404, {'message': 'Record Not Found', 'errors': [{'resource': 'resource', 'code': 'not found'}]})

    def do_POST(self):
        url = urlparse(self.path)
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        p = url.path.rstrip('/')
        with lock:
            st = load()
            if p in ('/oauth/token', '/api/v3/oauth/token'):
                q = {k: v[0] for k, v in parse_qs(url.query + '&' + body.decode('utf-8', 'replace')).items()}
                grant = q.get('grant_type')
                if grant == 'authorization_code' and q.get('code') in st['codes']:
                    st['codes'].remove(q['code'])
                elif grant == 'refresh_token' and q.get('refresh_token') in st['refresh']:
                    st['refresh'].remove(q['refresh_token'])
                else:
                    return self.reply(400, {'message': 'Bad Request', 'errors': [
                        {'resource': 'AuthorizationCode', 'field': 'code', 'code': 'invalid'}]})
                token, refresh, expires = secrets.token_hex(20), secrets.token_hex(20), int(time.time()) + TOKEN_LIFE
                st['tokens'][token] = expires
                st['refresh'].append(refresh)
                save(st)
                answer = {'token_type': 'Bearer', 'expires_at': expires, 'expires_in': TOKEN_LIFE,
                          'refresh_token': refresh, 'access_token': token}
                if grant == 'authorization_code':
                    answer['athlete'] = athlete()
                return self.reply(200, answer)
            if p == '/api/v3/uploads':
                if not self.authorized(st):
                    return
                f = multipart(body, self.headers.get('Content-Type', ''))
                uid = aid = st['next_id']
                st['next_id'] += 1
                up = {'id': uid, 'id_str': str(uid), 'external_id': 'upload%d.fit' % uid, 'error': None,
                      'status': 'Your activity is still being processed.', 'activity_id': None}
                field = lambda k: f.get(k, b'').decode('utf-8', 'replace')
                try:
                    if field('data_type') != 'fit':
                        raise ValueError('data_type ' + field('data_type') + ' is not supported here')
                    act = activity_from_fit(f.get('file', b''), field('name') or 'Ride', field('description'),
                                            field('activity_type').capitalize() or 'Ride', aid)
                    st['activities'][str(aid)] = act
                    up['final'] = 'Your activity is ready.'
                except (ValueError, KeyError, IndexError, struct.error) as e:
                    up['error'] = 'The file could not be read: %s' % e
                    up['status'] = up['final'] = 'There was an error processing your activity.'
                st['uploads'][str(uid)] = up
                save(st)
                return self.reply(201, {k: v for k, v in up.items() if k != 'final'})
        self.reply(404, {'message': 'Record Not Found', 'errors': [{'resource': 'resource', 'code': 'not found'}]})

    def log_message(self, fmt, *args):
        sys.stderr.write('strava %s\n' % (fmt % args))


if __name__ == '__main__':
    os.makedirs(DIR, exist_ok=True)
    server = ThreadingHTTPServer(('127.0.0.1', PORT), Handler)
    print('ready', flush=True)
    server.serve_forever()
