#!/usr/bin/env python3
# Stand-in for the maker's servers, which are not here: the tracks server (9667), live tracking and photo
# upload (8888) and the file server (9668), on 127.0.0.1 only. It keeps what it receives under DIR and
# answers from there. Usage: python3 stubs/tracks_server.py DIR   (accounts: "user password" lines in
# DIR/accounts.txt; the file server's home is DIR/files). The protocol follows the app's app.net classes:
# UTF-8 lines; a file is a name line, a size line and the bytes; several files are a count line and each file.
import os, random, re, secrets, socketserver, sys, threading, time

DIR = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else 'server-data')
VERSION = '1.0'
lock = threading.Lock()


def safe(name):
    return re.sub(r'[^\w.@ -]', '_', os.path.basename(name)) or '_'


class Conn:
    def __init__(self, f):
        self.f = f

    def line(self):
        b = self.f.readline()
        if not b:
            raise EOFError
        return b.decode('utf-8').rstrip('\r\n')

    def send(self, s):
        self.f.write((s + '\n').encode('utf-8'))
        self.f.flush()

    def recv_file(self):
        name, size = self.line(), int(self.line())
        data = self.f.read(size)
        if len(data) < size:
            raise EOFError
        return safe(name), data

    def recv_files(self):
        return [self.recv_file() for _ in range(int(self.line()))]

    def send_file(self, name, data):
        self.send(name)
        self.send(str(len(data)))
        self.f.write(data)
        self.f.flush()


def folder(*parts):
    path = os.path.join(DIR, *parts)
    os.makedirs(path, exist_ok=True)
    return path


def save(path, files):
    for name, data in files:
        with open(os.path.join(path, name), 'wb') as f:
            f.write(data)


def read(path):
    with open(path, 'rb') as f:
        return f.read()


def accounts():
    try:
        return dict(l.split(None, 1) for l in open(os.path.join(DIR, 'accounts.txt')).read().splitlines() if l.strip())
    except FileNotFoundError:
        return {}


def label(path):
    # "yyyy-MM-dd-HH-mm..." names are listed as "yyyy-MM-dd HH:mm", then the title of the track
    name = os.path.basename(path)[:-4] if path.endswith('.trk') else os.path.basename(path)
    if re.match(r'\d{4}-\d\d-\d\d-\d\d-\d\d', name):
        name = name[:10] + ' ' + name[11:13] + ':' + name[14:16]
    title = next((l[1:].split('#')[0] for l in read(path).decode('utf-8', 'replace').splitlines() if l.startswith('T')), '')
    return (name + ' ' + title).strip()


def route_label(path):
    stamp = time.strftime('%Y-%m-%d %H:%M', time.localtime(os.path.getmtime(path)))
    return os.path.basename(path)[:-4] + ' ' + stamp


def entries(path, make_label):
    files = sorted(os.path.join(path, n) for n in os.listdir(path))
    return [(make_label(f), f) for f in files if os.path.isfile(f)]


def find(path, make_label, key):
    return next((f for l, f in entries(path, make_label) if l == key or l.startswith(key + ' ')), None)


def tracks_session(c):
    c.send(str(random.randint(1, 999999)))
    c.line()  # the client's answer to the number
    c.send('ok')
    login = c.line().split(':', 3)
    if len(login) < 4 or login[0] != 'login':
        c.send('error: login expected')
        return
    user, password = login[2], login[3]
    reset = password == 'no_check'  # the app's password reset and log upload: no access to the tracks
    if not reset and accounts().get(user) != password:
        c.send('error: invalid user or password')
        return
    c.send('ok:' + VERSION)
    home = os.path.join('users', safe(user))
    kinds = {'trk': ('tracks', label), 'routes-trk': ('routes', route_label)}
    while True:
        cmd = c.line()
        if cmd == 'exit':
            return
        if reset and cmd not in ('send-email', 'create-passwd', 'put-file', 'put-crash'):
            c.send('error: login required')
            return
        if cmd in ('put-trk', 'put-routes-trk'):
            save(folder(home, kinds[cmd[4:]][0]), c.recv_files())
            c.send('ok')
        elif cmd == 'put-wpt':
            c.send('ok')
            save(folder(home, 'waypoints'), c.recv_files())
            c.send('ok')
        elif cmd == 'put-file':
            title = safe(c.line())
            c.send('ok')
            save(folder(home, 'logs', title), c.recv_files())
            c.send('ok')
        elif cmd == 'put-crash':
            name, data = c.recv_file()
            save(folder(home, 'logs'), [(time.strftime('crash-%Y%m%d-%H%M%S-') + name, data)])
            c.send('ok')
        elif cmd in ('list-dist', 'list-routes-android'):
            c.send('ok')
            c.line()
            kind = kinds['trk' if cmd == 'list-dist' else 'routes-trk']
            rows = entries(folder(home, kind[0]), kind[1])
            if cmd == 'list-dist':  # newest first, by the file names the app makes: its Server rows take labels in that order
                rows.sort(key=lambda e: re.sub('[: ]', '-', e[0][:16]).lower(), reverse=True)
            text = ''.join(l + '\n' for l, f in rows)
            c.send_file('list', text.encode('utf-8'))
        elif cmd in ('get-trk', 'get-routes-trk'):
            c.send('ok')
            key = c.line()
            while c.line() != 'end':
                pass
            kind = kinds[cmd[4:]]
            path = find(folder(home, kind[0]), kind[1], key)
            if path:
                c.send('ok')
                c.send_file(os.path.basename(path), read(path))
            else:
                c.send('error: not found: ' + key)
        elif cmd == 'getall-wpt':
            c.send('ok')
            c.line()
            path = folder(home, 'waypoints')
            c.send_file('waypoints', b''.join(read(f) for l, f in entries(path, os.path.basename)))
        elif cmd in ('del', 'del-routes', 'del-waypoints'):
            c.send('ok')
            key = c.line()
            while key != 'end':
                if cmd == 'del':
                    path = find(folder(home, 'tracks'), label, key)
                elif cmd == 'del-routes':
                    path = find(folder(home, 'routes'), route_label, key.split(' ')[0])
                else:
                    path = os.path.join(folder(home, 'waypoints'), safe(key) + '.wpt')
                if path and os.path.isfile(path):
                    os.remove(path)
                    c.send('ok')
                else:
                    c.send('error: not found: ' + key)
                key = c.line()
        elif cmd == 'send-email':
            c.send('ok')
            c.line()
            c.send(user if user in accounts() else '')
        elif cmd == 'create-passwd':
            c.send('ok')
            c.line()
            with lock:
                known = accounts()
                if user in known:
                    known[user] = secrets.token_hex(4)
                    with open(os.path.join(DIR, 'accounts.txt'), 'w') as f:
                        f.writelines(u + ' ' + p + '\n' for u, p in known.items())
                    # the mail with the new password goes to the outbox folder
                    with open(os.path.join(folder('outbox'), safe(user) + '.txt'), 'w') as f:
                        f.write('To: %s\nNew password: %s\n' % (user, known[user]))
        else:
            c.send('error: unknown command: ' + cmd)


def live_session(c):
    # one line a connection: "<name> <version> <data...>", or "<device> <version> bmp <time>" and a photo
    line = c.line()
    words = line.split(' ')
    if len(words) > 3 and words[2] == 'bmp':
        c.send('ok')
        name, data = c.recv_file()
        save(folder('photos'), [(safe(words[0] + '-' + words[3]) + '.jpg', data)])
    else:
        with lock, open(os.path.join(folder('live'), safe(words[0]) + '.txt'), 'a') as f:
            f.write(line + '\n')
    c.send('ok')


def file_path(name):
    path = os.path.normpath(name[2:] if name.startswith('~/') else name.lstrip('/'))
    if path.startswith('..'):
        raise EOFError
    return os.path.join(DIR, 'files', path)


def file_session(c):
    line = c.line()
    if line.startswith('cat '):
        paths = [file_path(p) for p in line[4:].split()]
        c.f.write(b''.join(read(p) for p in paths if os.path.isfile(p)))
        c.f.flush()
    elif line.startswith('get '):
        path = file_path(line[4:])
        if os.path.isfile(path):
            c.send('ok')
            c.send_file(os.path.basename(path), read(path))
        else:
            c.send('error: not found: ' + line[4:])
    elif line == 'app':
        path = file_path(c.line())
        c.send('ok')
        text = c.line()
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with lock, open(path, 'a') as f:
            f.write(text + '\n')
    else:
        c.send('error: unknown command: ' + line)


def serve(port, session):
    class Handler(socketserver.BaseRequestHandler):
        def handle(self):
            self.request.settimeout(60)
            try:
                session(Conn(self.request.makefile('rwb')))
            except (EOFError, OSError, ValueError):
                pass

    socketserver.ThreadingTCPServer.allow_reuse_address = True
    server = socketserver.ThreadingTCPServer(('127.0.0.1', port), Handler)
    server.daemon_threads = True
    threading.Thread(target=server.serve_forever, daemon=True).start()


if __name__ == '__main__':
    folder('files')
    serve(9667, tracks_session)
    serve(8888, live_session)
    serve(9668, file_session)
    print('ready', flush=True)
    threading.Event().wait()
