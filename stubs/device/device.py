# Stand-in for the Wi-Fi camera device: answers the app's JSON commands on UDP port 19998 from
# its own state, sends its own buttons (typed on stdin) to the app, and serves a moving test
# picture at rtsp://<device>:554/live. Run by start.sh inside a network namespace of its own.
# The app resends a command until it hears the reply: a command and id heard before is the same
# command, answered again as before and not applied twice.
import datetime, json, signal, socket, sys, threading
import gi
gi.require_version('Gst', '1.0')
gi.require_version('GstRtspServer', '1.0')
from gi.repository import GLib, Gst, GstRtspServer

USAGE = """buttons: light up | light down | snapshot | record | record start | record stop
         charge start | charge stop LEVEL | sd crash | quit"""
s = dict(level=5, battery=100, charging=False, sd=True, rec=False, clock=datetime.timedelta(), id=0)
app = None  # where the app last spoke from
answered = {}  # (command, id) -> the answer given
sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
sock.bind(('0.0.0.0', 19998))

def send(m, to):
	sock.sendto(json.dumps(m).encode(), to)
	print('->', to[0], json.dumps(m), flush=True)

def answer(m):
	c, v, r = m.get('command', ''), '', '0'
	if c == 'get_battery':
		v = s['battery']
	elif c in ('get_light_level', 'set_light_up', 'set_light_down', 'set_reset'):
		s['level'] = {'set_light_up': min(s['level'] + 1, 10), 'set_light_down': max(s['level'] - 1, 0), 'set_reset': 5}.get(c, s['level'])
		v = s['level']
	elif c == 'get_firmware_version':
		v = 'STUB-1.0'
	elif c == 'check_sd':
		v = 1 if s['sd'] else 0
	elif c == 'set_date_time':  # MMddHHmm then yyyy; the device's clock keeps its offset from ours
		try:
			s['clock'] = datetime.datetime.strptime(str(m.get('value')), '%m%d%H%M%Y') - datetime.datetime.now()
		except ValueError:
			r = '1'
	elif c == 'get_date_time':
		v = (datetime.datetime.now() + s['clock']).strftime('%Y-%m-%d %H:%M:%S')
	elif c in ('set_record_start', 'set_record_stop'):
		s['rec'] = c == 'set_record_start'
	elif c != 'hi':
		return None  # ACKs (command + "ACK") and anything else: no answer
	return dict({k: m[k] for k in ('command', 'id') if k in m}, value=str(v), **{'return': r})

def on_udp(*_):
	global app
	data, app = sock.recvfrom(2048)
	print('<-', app[0], data.decode(errors='replace'), flush=True)
	try:
		m = json.loads(data)
	except ValueError:
		return True
	if not isinstance(m, dict):
		return True
	key = (str(m.get('command')), str(m.get('id')))
	a = answered[key] if key in answered else answer(m)
	if 'id' in m:
		answered[key] = a
	if a:
		send(a, app)
	return True

def button(line):
	w = line.lower().split()
	b, v = ' '.join(w[:2]), ''
	if b in ('light up', 'light down'):
		s['level'] = min(s['level'] + 1, 10) if b == 'light up' else max(s['level'] - 1, 0)
		v = s['level']
	elif b in ('record start', 'record stop'):
		s['rec'] = b == 'record start'
	elif b in ('charge start', 'charge stop'):
		s['charging'] = b == 'charge start'
		if w[2:]:
			s['battery'] = max(0, min(100, int(w[2])))
		v = '' if s['charging'] else s['battery']
	elif b == 'sd crash':
		s['sd'] = False
	elif b == 'quit':
		loop.quit()
		return False
	elif b not in ('snapshot', 'record'):
		print(USAGE, flush=True)
		return False
	if app is None:
		print('the app has not spoken yet', flush=True)
		return False
	s['id'] += 1
	send({'command': 'sd_crash' if b == 'sd crash' else 'on_' + b.replace(' ', '_'), 'id': str(s['id']), 'value': str(v), 'return': '0'}, app)
	return False

def stdin():
	for line in sys.stdin:
		GLib.idle_add(button, line)
	GLib.idle_add(loop.quit)

def tick():  # the battery drains one step a minute, or fills while charging
	s['battery'] = min(s['battery'] + 1, 100) if s['charging'] else max(s['battery'] - 1, 0)
	return True

Gst.init(None)
server = GstRtspServer.RTSPServer()
server.set_service('554')
f = GstRtspServer.RTSPMediaFactory()
f.set_launch('( videotestsrc is-live=1 pattern=ball ! video/x-raw,width=640,height=480,framerate=15/1 ! x264enc tune=zerolatency key-int-max=15 ! rtph264pay name=pay0 pt=96 config-interval=1 )')
server.get_mount_points().add_factory('/live', f)
server.attach(None)
loop = GLib.MainLoop()
GLib.io_add_watch(sock.fileno(), GLib.IO_IN, on_udp)
GLib.timeout_add_seconds(60, tick)
for sig in (signal.SIGINT, signal.SIGTERM):
	GLib.unix_signal_add(GLib.PRIORITY_DEFAULT, sig, loop.quit)
threading.Thread(target=stdin, daemon=True).start()
print(USAGE, flush=True)
loop.run()
