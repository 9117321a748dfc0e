/*
 * Python runtime page. In the page it speaks RuntimeProtocol's pyc-host-v1 messages with the app
 * over the PycRuntimeHost bridge; in its worker (this same file, started as a module worker) it
 * runs the user's files on Pyodide, whose files the build copies beside this one. Answers to
 * input() pass through a SharedArrayBuffer (the page is cross-origin isolated), so the worker can
 * wait for the user; preset input lines are answered in the worker itself.
 */
'use strict';

const CHANNEL = 'pyc-host-v1';
const VERSION = 1;

/** Runs the entry file as __main__ in a fresh project folder and returns [exitCode] or, for an
 * uncaught error, [1, message, traceback, file, line] with the user's frames only. */
const RUNNER = `
import json, os, runpy, shutil, sys, traceback

def pyc_run(entry, files):
    root = "/home/pyodide/project"
    shutil.rmtree(root, ignore_errors=True)
    for item in json.loads(files):
        path = os.path.join(root, item["path"])
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w", encoding="utf-8") as file:
            file.write(item["content"])
    os.chdir(root)
    for name, module in list(sys.modules.items()):
        if str(getattr(module, "__file__", "")).startswith(root + os.sep):
            del sys.modules[name]
    if root not in sys.path:
        sys.path.insert(0, root)
    sys.argv = [entry]
    try:
        runpy.run_path(entry, run_name="__main__")
    except SystemExit as exit:
        if isinstance(exit.code, int) or exit.code is None:
            return [exit.code or 0]
        print(exit.code, file=sys.stderr)
        return [1]
    except BaseException as error:
        report = traceback.TracebackException.from_exception(error)
        stack = [f for f in report.stack if os.path.join(root, f.filename).startswith(root + os.sep)
                 and os.path.isfile(os.path.join(root, f.filename))]
        for f in stack:
            f.filename = os.path.relpath(os.path.join(root, f.filename), root)
        place = stack[-1] if stack else None
        file, line = (place.filename, place.lineno) if place else (None, None)
        if isinstance(error, SyntaxError) and error.filename:
            file, line = os.path.relpath(os.path.abspath(error.filename), root), error.lineno
        message = "".join(traceback.format_exception_only(type(error), error)).strip().splitlines()[-1]
        text = "".join(["Traceback (most recent call last):\n"] + traceback.format_list(stack) if stack else [])
        return [1, message, text + "".join(report.format_exception_only()), file, line]
    finally:
        sys.stdout.flush()
        sys.stderr.flush()
    return [0]
`;

if (typeof window === 'undefined') {
  runWorker();
} else {
  runPage();
}

function runPage() {
  const host = window.PycRuntimeHost;
  // [state, length] and then the answer's UTF-8 bytes; length -1 is end of input.
  const shared = self.crossOriginIsolated ? new SharedArrayBuffer(8 + 4 * 65536) : null;
  let sequence = 0;
  let inputs = 0;
  let worker = null;
  let ready = null;
  let run = null;

  function send(type, payload) {
    host.postMessage(JSON.stringify({ channel: CHANNEL, version: VERSION, id: 'page-' + (++sequence), type, payload }));
  }

  function sendReady() {
    send('RESULT', {
      operation: 'INIT', status: 'OK', runtimeVersion: ready.runtimeVersion, pythonVersion: ready.pythonVersion,
      supportsRealtimeInput: shared !== null, supportsSoftInterrupt: false,
    });
  }

  function runError(runId, code, message, usable, details) {
    send('ERROR', Object.assign({ operation: 'RUN', runId, code, message, recoverable: true, runtimeUsable: usable }, details));
  }

  function reset() {
    if (worker) worker.terminate();
    worker = null;
    ready = null;
  }

  function end() {
    clearTimeout(run.timer);
    const id = run.id;
    run = null;
    return id;
  }

  function abort(code, message) {
    const id = end();
    reset();
    runError(id, code, message, false);
  }

  function startWorker() {
    worker = new Worker('runtime.js', { type: 'module' });
    worker.onmessage = (event) => onWorker(event.data);
    worker.onerror = (event) => onWorker({ kind: 'initError', message: event.message || '无法启动 Python' });
    worker.postMessage({ kind: 'init', shared });
  }

  function answer(value) {
    const control = new Int32Array(shared, 0, 2);
    if (value === null) {
      control[1] = -1;
    } else {
      const bytes = new TextEncoder().encode(value + '\n');
      new Uint8Array(shared, 8).set(bytes.subarray(0, shared.byteLength - 8));
      control[1] = Math.min(bytes.length, shared.byteLength - 8);
    }
    Atomics.store(control, 0, 1);
    Atomics.notify(control, 0);
  }

  function output(stream, text) {
    run.bytes += new TextEncoder().encode(text).length;
    if (run.bytes > run.limits.maxOutputBytes) {
      abort('OUTPUT_LIMIT', '输出超过限制');
      return;
    }
    const size = Math.max(1, Math.floor(run.limits.maxMessageBytes / 8));
    for (let i = 0; i < text.length; i += size) send(stream, { runId: run.id, text: text.slice(i, i + size) });
  }

  function onWorker(m) {
    if (m.kind === 'progress') {
      send('RESULT', { operation: 'INIT', status: 'PROGRESS', phase: m.phase, progress: m.progress });
    } else if (m.kind === 'ready') {
      ready = m;
      sendReady();
    } else if (m.kind === 'initError') {
      if (run) abort('RUNTIME_RESTARTING', m.message);
      reset();
      send('ERROR', { operation: 'INIT', code: 'INIT_FAILED', message: m.message, recoverable: true, runtimeUsable: false });
    } else if (!run) {
      return;
    } else if (m.kind === 'output') {
      output(m.stream, m.text);
    } else if (m.kind === 'input') {
      if (run.realtime) send('INPUT_REQUEST', { runId: run.id, requestId: 'input-' + (++inputs), prompt: m.prompt });
      else answer(null);
    } else if (m.kind === 'done') {
      const durationMs = Date.now() - run.startedAt;
      const id = end();
      const [exitCode, message, traceback, file, line] = m.result;
      if (message === undefined) send('RESULT', { operation: 'RUN', status: 'COMPLETED', runId: id, exitCode, durationMs });
      else runError(id, 'PYTHON_EXCEPTION', message, true, { traceback, file, line });
    }
  }

  function handle(type, p) {
    if (type === 'INIT') {
      if (ready) sendReady();
      else if (!worker) startWorker();
    } else if (type === 'RUN') {
      if (!ready || run) {
        runError(p.runId, 'RUNTIME_NOT_READY', '运行环境尚未就绪', false);
        return;
      }
      run = { id: p.runId, startedAt: Date.now(), bytes: 0, limits: p.limits, realtime: p.preferRealtimeInput };
      run.timer = setTimeout(() => abort('TIME_LIMIT', '运行超时'), p.limits.timeoutMs);
      send('RESULT', { operation: 'RUN', status: 'STARTED', runId: run.id });
      worker.postMessage({ kind: 'run', entryFile: p.entryFile, files: p.files, presetInput: p.presetInput });
    } else if (run && run.id === p.runId && type === 'INPUT_RESPONSE') {
      answer(p.eof ? null : p.value);
    } else if (run && run.id === p.runId && type === 'STOP') {
      const id = end();
      reset();
      send('RESULT', { operation: 'STOP', status: 'STOPPED', runId: id, hard: true });
    }
  }

  host.onmessage = (event) => {
    let message;
    try {
      message = JSON.parse(event.data);
    } catch (error) {
      return;
    }
    if (message.channel === CHANNEL && message.version === VERSION) handle(message.type, message.payload || {});
  };
  send('RESULT', { operation: 'BRIDGE', status: 'READY' });
}

function runWorker() {
  let pyodide = null;
  let control = null;
  let bytes = null;
  let preset = [];
  let tail = '';
  let pending = new Uint8Array(0);
  const post = (message) => self.postMessage(message);

  function writer(stream) {
    const decoder = new TextDecoder();
    return {
      isatty: false,
      write(buffer) {
        const text = decoder.decode(buffer, { stream: true });
        if (text) {
          if (stream === 'STDOUT') tail = (tail + text).split('\n').pop();
          post({ kind: 'output', stream, text });
        }
        return buffer.length;
      },
    };
  }

  /** One line of input with its newline, echoed as a terminal would; null at end of input. */
  function readLine() {
    let line = null;
    if (preset.length) {
      line = preset.shift() + '\n';
    } else if (control) {
      Atomics.store(control, 0, 0);
      post({ kind: 'input', prompt: tail });
      Atomics.wait(control, 0, 0);
      if (control[1] >= 0) line = new TextDecoder().decode(bytes.slice(0, control[1]));
    }
    if (line !== null) {
      post({ kind: 'output', stream: 'STDOUT', text: line });
      tail = '';
    }
    return line;
  }

  function read(buffer) {
    if (!pending.length) {
      const line = readLine();
      if (line === null) return 0;
      pending = new TextEncoder().encode(line);
    }
    const count = Math.min(buffer.length, pending.length);
    buffer.set(pending.subarray(0, count));
    pending = pending.subarray(count);
    return count;
  }

  self.onmessage = async (event) => {
    const m = event.data;
    if (m.kind === 'init') {
      try {
        if (m.shared) {
          control = new Int32Array(m.shared, 0, 2);
          bytes = new Uint8Array(m.shared, 8);
        }
        post({ kind: 'progress', phase: '正在加载 Python 运行环境', progress: 20 });
        const { loadPyodide } = await import('./pyodide.mjs');
        pyodide = await loadPyodide({ indexURL: new URL('./', self.location.href).href });
        post({ kind: 'progress', phase: '正在准备运行器', progress: 80 });
        pyodide.setStdout(writer('STDOUT'));
        pyodide.setStderr(writer('STDERR'));
        pyodide.setStdin({ read, isatty: false });
        pyodide.runPython(RUNNER);
        const pythonVersion = pyodide.runPython('import platform; platform.python_version()');
        post({ kind: 'ready', runtimeVersion: pyodide.version, pythonVersion });
      } catch (error) {
        post({ kind: 'initError', message: String((error && error.message) || error) });
      }
    } else if (m.kind === 'run') {
      preset = m.presetInput.slice();
      tail = '';
      pending = new Uint8Array(0);
      const result = pyodide.globals.get('pyc_run')(m.entryFile, JSON.stringify(m.files));
      post({ kind: 'done', result: result.toJs() });
      result.destroy();
    }
  };
}
