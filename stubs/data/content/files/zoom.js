(function(){var m=document.querySelector('meta[name=viewport]');if(m){m.parentNode.removeChild(m);}})();
