#!/usr/bin/env python3
"""
Stand-in for the app's servers, which are not to be had here (sync login and sync data, the JSON API behind
AZHCIApi, the image/video/program file hosts): one small working server on this machine, Python 3 standard
library only. It keeps the accounts, records, tokens, schedules and profiles it is sent (in memory, for its run)
and answers from them; programs/workouts come from data/programs.json, files from files/ (placeholders).

Start:   python3 stubs/server/server.py PORT
         Listens on 127.0.0.1:PORT (0 = a free port). Its first stdout line is the port.
The setting: the Java system property "fitnessbuddy.server" = "http://127.0.0.1:PORT" points every server URL of
         the app at it (Globals.serverURL swaps the scheme and host of the default URLs); unset, the defaults stay.
Tests:   use src/test/java/com/cyvoria/fitnessbuddyandroid/ServerReplacement.java:
             ServerReplacement server = ServerReplacement.start();   // starts it on a free port, sets the property
             ... the app's code calls it ...
             server.setPaid("user@mail.example");   // test-only (see Premium below)
             server.stop();                          // stops it, clears the property
         (or by hand: new ProcessBuilder("python3", "stubs/server/server.py", "0"), read the first line, then
         System.setProperty("fitnessbuddy.server", "http://127.0.0.1:" + port)).
Accounts are made as the app makes them: POST /v2/token with grant_type=password&email=E&password=P&full_name=N&createAccount=true
         (NewAccountActivity); /services/login checks user name (the email) and password against them.
Media:   the guided player (WorkoutPlayer_Activity) cuts its clips with mp4parser, so the program audio zip and the
         exercise videos are real MP4 files, made at start: a few frames of silent AAC for each clip name the player
         asks for (its fixed phrases, and the numbers and exercise names of the programs held here), and a short
         video track for each video the programs name. They are placeholders: nothing plays them here.
Premium: GET /v2/assets/com.fitnessbuddy.premium answers status "inactive": billing answers unpaid, always
         (POST /v2/assets keeps the receipt and answers 402); paid() below says no for everyone. Only the test helper
         ServerReplacement, under src/test, loads this file as a module and replaces paid() before it serves.
Tokens:  only the tokens it gave out name an account; any other token is no account.
"""
import calendar, json, os, re, secrets, struct, sys, threading, time, urllib.parse, zipfile, io
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, 'files')
PROGRAMS = json.load(open(os.path.join(HERE, 'data', 'programs.json')))['programs']
# the zips the app downloads, made from the folder beside them
ZIPS = {'fb_app_images_android/fitness_img_v1.0/fitness_img_v1.0_all.zip': 'fb_app_images_android/fitness_img_v1.0',
        'programs/assets/program_audio.zip': 'programs/assets/program_audio'}
SERVER_TIME = '%Y-%m-%d %H:%M:%S'
# the elements that name a record of each kind, so that a record sent again replaces the one held
RECORD_KEYS = {'BP': ['log-uuid'], 'WT': ['log-uuid'], 'Fitness': ['log-uuid'], 'Fitness-Favorites': ['favorite-uuid'],
               'Fitness-Favorites-Exercise': ['favorite-uuid', 'exercise-id', 'custom-exericse-uuid', 'sort-order'],
               'My-Fitness-Favorite-Exercises': ['exercise-type', 'exercise-id'], 'Fitness-Custom-Exercises': ['custom-exercise-uuid'],
               'User-Tags': ['tag-uuid'], 'Default-Tags': ['tag-uuid'], 'Selected-User-Tags': ['tag-uuid', 'log-uuid'],
               'Selected-Default-Tags': ['tag-uuid', 'log-uuid']}

lock = threading.Lock()
accounts = {}    # email -> {id, password, name, profile, receipts}
tokens = {}      # access token -> email
records = {}     # account id -> {(type, key): {'received': time, 'fields': [(element, text)]}}
schedules = {}   # schedule id -> schedule (with 'owner' and 'logged')


def zipped(folder, made=()):
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w') as z:
        for name in sorted(os.listdir(folder)):
            z.write(os.path.join(folder, name), name)
        for name, content in made:
            z.writestr(name, content)
    return out.getvalue()


def box(kind, *parts):
    body = b''.join(parts)
    return struct.pack('>I', 8 + len(body)) + kind.encode() + body


def full_box(kind, flags, *parts):
    return box(kind, struct.pack('>I', flags), *parts)


def descriptor(tag, body):
    return bytes([tag, len(body)]) + body


def mp4(handler, samples, delta, timescale):
    """A one-track MP4 file: 'soun' (AAC-LC, 16 kHz mono) or 'vide' (16x16 MPEG-4 visual), samples of delta ticks each."""
    if handler == 'soun':
        config = descriptor(4, bytes([0x40, 0x15, 0, 0, 0]) + struct.pack('>II', 0, 0) + descriptor(5, bytes([0x14, 0x08])))
        entry = box('mp4a', bytes(6), struct.pack('>H', 1), bytes(8), struct.pack('>HHHHI', 1, 16, 0, 0, timescale << 16),
                    full_box('esds', 0, descriptor(3, bytes(3) + config + descriptor(6, b'\x02'))))
        media_head, size, volume = full_box('smhd', 0, bytes(4)), 0, 0x100
    else:
        entry = box('mp4v', bytes(6), struct.pack('>H', 1), bytes(16), struct.pack('>HHIIIH', 16, 16, 0x480000, 0x480000, 0, 1),
                    bytes(32), struct.pack('>Hh', 0x18, -1))
        media_head, size, volume = full_box('vmhd', 1, bytes(8)), 16 << 16, 0
    duration = delta * len(samples)
    matrix = struct.pack('>9I', 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    ftyp = box('ftyp', b'isom', struct.pack('>I', 512), b'isommp41')

    def moov(data_offset):
        stbl = box('stbl', full_box('stsd', 0, struct.pack('>I', 1), entry),
                   full_box('stts', 0, struct.pack('>III', 1, len(samples), delta)),
                   full_box('stsc', 0, struct.pack('>IIII', 1, 1, len(samples), 1)),
                   full_box('stsz', 0, struct.pack('>II', 0, len(samples)), b''.join(struct.pack('>I', len(x)) for x in samples)),
                   full_box('stco', 0, struct.pack('>II', 1, data_offset)))
        minf = box('minf', media_head, box('dinf', full_box('dref', 0, struct.pack('>I', 1), full_box('url ', 1))), stbl)
        mdia = box('mdia', full_box('mdhd', 0, struct.pack('>IIIIHH', 0, 0, timescale, duration, 0x55c4, 0)),
                   full_box('hdlr', 0, bytes(4), handler.encode(), bytes(13)), minf)
        tkhd = full_box('tkhd', 7, struct.pack('>IIIII', 0, 0, 1, 0, duration * 1000 // timescale), bytes(8),
                        struct.pack('>hhHH', 0, 0, volume, 0), matrix, struct.pack('>II', size, size))
        mvhd = full_box('mvhd', 0, struct.pack('>IIIIIH', 0, 0, 1000, duration * 1000 // timescale, 0x10000, 0x100), bytes(10),
                        matrix, bytes(24), struct.pack('>I', 2))
        return box('moov', mvhd, box('trak', tkhd, mdia))
    return ftyp + moov(len(ftyp) + len(moov(0)) + 8) + box('mdat', b''.join(samples))


# the clip names WorkoutPlayer_Activity plays without first checking that the file is there: its phrases (init(),
# getSoundFileName, the rest and duration words), its background music, then per program the numbers and exercise names
PHRASES = {
    'Done': ['all done', 'awesome', 'beast mode 2', 'beast mode', 'brilliant', 'done', 'excellent job', 'excellent work',
             'excellent', 'fantastic', 'finished 2', 'good work', 'good', 'great job', 'great set', 'great work', 'great',
             "let's keep it going", 'marvelous', 'nicely done', 'perfect 2', 'perfect', 'recover now 2', 'recover now',
             'set complete', 'super', 'superb', 'that was a good set 2', 'that was a good set', 'that was exceptional',
             'that was fantastic', 'that was great', 'that was solid', 'tremendous work', 'tremendous', 'very good', 'well done',
             'you did it', 'you made it 2', 'you made it', "you're a beast 2", "you're a beast"],
    'Encourage': ['almost there', 'come on', "don't stop until you're done", 'get your heart rate up',
                  "keep going don't give up on me now 2", "keep going don't give up on me now", 'keep moving',
                  'last stretch lets do this', 'no pain no gain', 'push it', "that's it",
                  "work hard now you'll feel great afterwards", 'you still have more in the tank 2', 'you still have more in the tank'],
    'Introduction': ["let's begin with", "let's start with", 'the first exercise is'],
    'IntroductionAgain': ['now for', "let's do 2", "let's do", 'time for', 'get ready for the next exercise',
                          'our next exercise is', 'prepare for the next exercise'],
    'SetWords': ['of (long)', 'of (short)', 'set', 'just one set'],
    'Rest': ['ease up for', 'relax for', 'rest for', 'take a break for', 'unwind for'],
    'RestEnd': ['now prepare for the next set', 'now prepare to start again'],
    'StartingIndicator': ['and 2', 'and', 'go 2', 'go'],
    'Ready': ['get ready', 'get set', 'here we go 2', 'here we go'],
    'Finished': ['excellent work powering through that workout', 'great work', 'that was an awesome job', 'that was perfect',
                 'we are all done', "we're done with today's workout", 'workout completed', 'you did a fantastic job',
                 'you did an awesome job with this workout', 'you did tremendously well good job', 'you did your very best',
                 'you made it to the end', 'you powered through that workout'],
    'Reps': ['rep', 'reps'], 'Duration': ['Go', 'Hold', 'Stop', '180', '240', '300'], 'Time': ['seconds', 'minutes'],
    'ExerciseName': ['Bodyweight Shuffle']}
MUSIC = ['workout-music-Air', 'workout-music-Forest', 'workout-music-Power', 'workout-music-Gaga', 'Up All Night', 'Happiness',
         'Supergroove', 'Sky Reach', 'Body Dance']


def program_media(workouts):
    """The clip names and video names that the given workouts' exercises make the player ask for."""
    clips, videos, numbers = set(), set(), {1}
    for w in workouts:
        for e in w['exercises']:
            clips.add('Audio-ExerciseName-' + e['exercise_name'])
            videos.update(e.get('exercise_video_json', {}).values())
            for key in ('exercise_sets', 'exercise_reps', 'exercise_rest'):
                value = re.sub(r'(s|min)$', '', str(e[key]))
                numbers.update(range(1, int(value) + 1) if value.isdigit() else ())
            rest = str(e['exercise_rest'])
            if rest.endswith('s') and rest[:-1].isdigit():
                clips.add('Audio-Duration-' + rest[:-1])
    clips.update('Audio-Number-%d' % n for n in numbers)
    return clips, videos


def made_media():
    workouts = [w for p in PROGRAMS for w in p['workouts']]
    listed = json.load(open(os.path.join(FILES, 'programs', 'freeplay-workouts', 'freeplay_list.json')))['workouts']
    workouts += [json.load(open(os.path.join(FILES, 'programs', 'freeplay-workouts', w['workout_uuid'] + '.json'))) for w in listed]
    clips, videos = program_media(workouts)
    clips.update('Audio-%s-%s' % (kind, name) for kind, names in PHRASES.items() for name in names)
    clips.update(MUSIC)
    silence = mp4('soun', [bytes([0x21, 0x10, 0x04, 0x60, 0x8c, 0x1c])] * 3, 1024, 16000)
    video = mp4('vide', [bytes(16)] * 2, 500, 1000)
    return [(name + '.mp4', silence) for name in sorted(clips)], {'programs/videos/%s.mp4' % v: video for v in videos}


def sync_reply(root, ok, message='', errors=(), body=''):
    # no whitespace between elements: the app's SAX handlers keep the last element's name for any text
    xml = '<%s><response>%s</response><message>%s</message>' % (root, 'Success' if ok else 'Failure', escape(message))
    if errors:
        xml += '<errors>' + ''.join('<error>%s</error>' % escape(e) for e in errors) + '</errors>'
    return xml + body + '</%s>' % root


def sync_account(req):
    a = accounts.get(req.findtext('username') or '')
    return a if a is not None and a['password'] == (req.findtext('password') or '') else None


def login(req):
    a = sync_account(req)
    if a is None:
        return sync_reply('login-user-client-response', False, 'Login failed.', ['Please enter a valid username and password.'])
    return sync_reply('login-user-client-response', True, 'Login successful.', body='<user-id>%d</user-id>' % a['id'])


def sync_data_client(req):
    a = sync_account(req)
    if a is None:
        return sync_reply('sync-data-client-response', False, 'Sync failed.', ['Please enter a valid username and password.'])
    now = time.strftime(SERVER_TIME, time.gmtime())
    held = records.setdefault(a['id'], {})
    count = 0
    for log in req.iter('log'):
        fields = [(e.tag, e.text or '') for e in log]
        values = dict(fields)
        kind = values.get('type', '')
        key = tuple(values.get(k, '') for k in RECORD_KEYS[kind]) if kind in RECORD_KEYS else tuple(fields)
        held[(kind, key)] = {'received': now, 'fields': fields}
        count += 1
    return sync_reply('sync-data-client-response', True, '%d logs uploaded.' % count,
                      body='<records-affected>%d</records-affected><trackers-updated-on-utc>%s</trackers-updated-on-utc>' % (count, now))


def sync_data_server(req):
    a = sync_account(req)
    if a is None:
        return sync_reply('sync-data-server-response', False, 'Sync failed.', ['Please enter a valid username and password.'])
    since = {}
    for t in req.iter('tracker'):
        since[t.findtext('name') or ''] = t.findtext('updated-on-utc') or ''
    logs = []
    for (kind, key), r in sorted(records.get(a['id'], {}).items(), key=lambda i: i[1]['received']):
        if kind in since and r['received'] > since[kind]:
            fields = r['fields'][:1] + [('account-id', str(a['id']))] + r['fields'][1:]
            logs.append('<log>' + ''.join('<%s>%s</%s>' % (n, escape(v), n) for n, v in fields) + '</log>')
    return sync_reply('sync-data-server-response', True, '%d logs downloaded.' % len(logs), body='<logs>' + ''.join(logs) + '</logs>')


def ok(data=None, **fields):
    reply = {'meta': {'code': 200, 'errorDetail': ''}}
    if data is not None:
        reply['data'] = data
    reply.update(fields)
    return reply


def failed(code, detail):
    return {'meta': {'code': code, 'errorDetail': detail}}


def program(pid):
    return next((p for p in PROGRAMS if str(p['id']) == str(pid)), None)


def workout(p, wid):
    return next((w for w in p['workouts'] if str(w['id']) == str(wid)), None) if p else None


def summary(obj, drop):
    return {k: v for k, v in obj.items() if k != drop}


def public(s):
    return {k: v for k, v in s.items() if k not in ('owner', 'logged', 'last_logged_day')}


def schedule_reply(s):
    return ok(schedule_id=s['id'], **public(s))


def api(method, path, query, form, who, base):
    """The JSON API: path without the query, who = the caller's account email, None when its token names none."""
    if path == '/v2/utils':
        if 'emailExists' in query:
            return ok(exists=query['emailExists'] in accounts)
        if 'recoverPassword' in query:
            return ok(sent=True) if query['recoverPassword'] in accounts else failed(404, 'No account with this email.')
        return failed(400, 'Unknown request.')
    if path == '/v2/token':
        query = form  # the app posts the password in the body, never in the URL
        email, password = query.get('email', ''), query.get('password', '')
        if query.get('createAccount') == 'true':
            if email in accounts:
                return failed(409, 'An account with this email already exists.')
            if not email or not password:
                return failed(400, 'Email and password are needed.')
            accounts[email] = {'id': len(accounts) + 1, 'password': password, 'name': query.get('full_name', ''),
                               'profile': {}, 'receipts': []}
        elif email not in accounts or accounts[email]['password'] != password:
            return failed(401, 'Invalid email or password.')
        token = secrets.token_hex(16)
        tokens[token] = email
        return ok(access_token=token, token_type='bearer', user_id=accounts[email]['id'])
    if path == '/v2/users/me':
        if who not in accounts:
            return failed(401, 'Not logged in.')
        if method == 'POST':
            accounts[who]['profile'].update(json.loads(form.get('json', '{}')))
        return ok(accounts[who]['profile'], email=who, full_name=accounts[who]['name'])
    if path == '/v2/assets/com.fitnessbuddy.premium':
        return ok(type='com.fitnessbuddy.premium', status='active' if paid(who) else 'inactive')
    if path == '/v2/assets' and method == 'POST':
        if who in accounts:
            accounts[who]['receipts'].append(form.get('json', ''))
        return None  # billing answers unpaid
    m = re.fullmatch(r'/programs/v1/programs/?', path)
    if m:
        return ok([summary(p, 'workouts') for p in PROGRAMS])
    m = re.fullmatch(r'/programs/v1/programs/([^/]+)/workouts/?', path)
    if m:
        p = program(m.group(1))
        return ok([summary(w, 'exercises') for w in p['workouts']]) if p else failed(404, 'No such program.')
    m = re.fullmatch(r'/programs/v1/programs/([^/]+)/workouts/([^/]+)(/details)?', path)
    if m:
        w = workout(program(m.group(1)), m.group(2))
        if w is None:
            return failed(404, 'No such workout.')
        if m.group(3):
            return ok(workout_id=w['id'], exercises=w['exercises'])
        return ok(workout=w['workout_uuid'], workout_id=w['id'], **summary(w, 'exercises'))
    if path.startswith('/programs/v1/schedules') and who not in accounts:
        return failed(401, 'Not logged in.')
    if path == '/programs/v1/schedules/active':
        return ok([public(s) for s in schedules.values() if s['owner'] == who and s['status'] == 'active'])
    if path == '/programs/v1/schedules' and method == 'POST':
        return save_schedule(None, form, who)
    m = re.fullmatch(r'/programs/v1/schedules/([^/]+)(/cancel|/next|/log)?', path)
    if m:
        s = schedules.get(m.group(1))
        if s is None or s['owner'] != who:
            return failed(404, 'No such schedule.')
        if m.group(2) is None and method == 'PUT':
            return save_schedule(s, form, who)
        if m.group(2) == '/cancel' and method == 'PUT':
            s['status'] = 'cancelled'
            return schedule_reply(s)
        p = program(s['program_id'])
        if m.group(2) == '/next':
            left = [w for w in sorted(p['workouts'], key=lambda w: w['sort_order']) if str(w['id']) not in s['logged']]
            if not left:
                return ok(schedule_id=s['id'], completed=len(s['logged']), finished=True)
            return ok(schedule_id=s['id'], completed=len(s['logged']), workout_id=left[0]['id'],
                      workout='%s/programs/v1/programs/%s/workouts/%s' % (base, p['id'], left[0]['id']),
                      next_workout_timestamp=next_workout_time(s), workout_number=len(s['logged']) + 1,
                      workout_count=len(p['workouts']))
        if m.group(2) == '/log' and method == 'POST':
            wid = str(json.loads(form.get('json', '{}')).get('workout_id', ''))
            if workout(p, wid) is None:
                return failed(404, 'No such workout in this program.')
            if wid not in s['logged']:
                s['logged'].append(wid)
            s['last_logged_day'] = local_day(s, time.time())
            return ok(schedule_id=s['id'], workout_id=wid, completed=len(s['logged']))
    return None


def local_day(s, seconds):
    """The day number (days since 1970-01-01) at the given UTC time in the schedule's time zone (offset in hours)."""
    return int((seconds + float(s.get('offset') or 0) * 3600) // 86400)


def next_workout_time(s):
    """The start (local midnight, in UTC seconds) of the next of the schedule's week days from its start date on,
    after today when a workout was logged today: one workout a day."""
    day = local_day(s, time.time())
    if s.get('start_date'):
        start = calendar.timegm(time.strptime(s['start_date'][:19], '%Y-%m-%dT%H:%M:%S'))
        day = max(day, local_day(s, start))
    if s.get('last_logged_day') is not None and s['last_logged_day'] >= day:
        day = s['last_logged_day'] + 1
    week_days = [int(d) for d in s.get('workout_days') or range(7)]
    while (day + 4) % 7 not in week_days:  # 1970-01-01 was a Thursday; the app counts Sunday as 0
        day += 1
    return int(day * 86400 - float(s.get('offset') or 0) * 3600)


def save_schedule(s, form, who):
    values = json.loads(form.get('json', '{}'))
    p = program(values.get('program_id', s and s['program_id']))
    if p is None:
        return failed(404, 'No such program.')
    if s is None:
        for other in schedules.values():
            if other['owner'] == who and other['status'] == 'active':
                other['status'] = 'replaced'
        s = {'id': len(schedules) + 1, 'owner': who, 'status': 'active', 'logged': []}
        schedules[str(s['id'])] = s
    s.update({k: values[k] for k in ('goal', 'experience', 'start_date', 'reminder_time', 'workout_days', 'timezone', 'offset') if k in values})
    s.update(program_id=p['id'], program_name=p['name'], program_desc=p['description'])
    return schedule_reply(s)


def paid(email):
    return False  # billing answers unpaid, always


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        sys.stderr.write('server: ' + (fmt % args) + '\n')

    def reply(self, code, body, ctype, headers=()):
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for h in headers:
            self.send_header(*h)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def body(self):
        return self.rfile.read(int(self.headers.get('Content-Length') or 0))

    def handle_any(self):
        url = urllib.parse.urlsplit(self.path)
        path = urllib.parse.unquote(url.path)
        data = self.body()
        with lock:
            if path in ('/services/login', '/services/sync-data-client', '/services/sync-data-server') and self.command == 'POST':
                try:
                    req = ET.fromstring(data.decode('utf-8'))
                except ET.ParseError as e:
                    return self.reply(400, ('Malformed request: %s' % e).encode(), 'text/plain')
                answer = {'/services/login': login, '/services/sync-data-client': sync_data_client,
                          '/services/sync-data-server': sync_data_server}[path](req)
                return self.reply(200, answer.encode('utf-8'), 'text/xml; charset=utf-8')
            if path.startswith('/v2/') or path.startswith('/programs/v1/'):
                query = dict(urllib.parse.parse_qsl(url.query))
                form = dict(urllib.parse.parse_qsl(data.decode('utf-8'))) if data else {}
                try:
                    token = json.loads(query.get('_headers', '{}')).get('Authentication') or ''
                except ValueError:
                    token = ''
                answer = api(self.command, path, query, form, tokens.get(token), 'http://' + self.headers.get('Host', ''))
                if answer is None:
                    if path == '/v2/assets':
                        return self.reply(402, b'{"error": {"code": 402, "errorDetail": "Payment not received."}}', 'application/json')
                    return self.reply(404, b'{"error": {"code": 404, "errorDetail": "Not found."}}', 'application/json')
                return self.reply(200, json.dumps(answer).encode('utf-8'), 'application/json')
        self.static(path.lstrip('/'))

    def static(self, name):
        content = ZIPPED.get(name)
        if content is None:
            for candidate in (name, name.replace('+', ' ')):  # the app encodes spaces in video names as '+'
                file = os.path.normpath(os.path.join(FILES, candidate))
                if file.startswith(FILES + os.sep) and os.path.isfile(file):
                    content = open(file, 'rb').read()
                    break
        if content is None:
            return self.reply(404, b'Not found', 'text/plain')
        ctype = {'.json': 'application/json', '.jpg': 'image/jpeg', '.png': 'image/png', '.zip': 'application/zip',
                 '.mp4': 'video/mp4', '.html': 'text/html'}.get(os.path.splitext(name)[1], 'application/octet-stream')
        m = re.fullmatch(r'bytes=(\d+)-', self.headers.get('Range', ''))
        if m:  # the image zip download asks for the rest of a partial file
            start = min(int(m.group(1)), len(content))
            return self.reply(206, content[start:], ctype, [('Content-Range', 'bytes %d-%d/%d' % (start, len(content) - 1, len(content)))])
        self.reply(200, content, ctype)

    do_GET = do_POST = do_PUT = do_HEAD = handle_any


def serve(port):
    global ZIPPED
    clips, ZIPPED = made_media()
    ZIPPED.update({name: zipped(os.path.join(FILES, folder), clips if name.startswith('programs/') else ())
                   for name, folder in ZIPS.items()})
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    serve(int(sys.argv[1]) if len(sys.argv) > 1 else 0)
