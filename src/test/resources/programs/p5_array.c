#include <stdio.h>

void add_to(int *p, int v)
{
	*p = *p + v;
}

int main(void)
{
	int a[8];
	int i;
	int n;
	int total;
	scanf("%i", &n);
	for (i = 0; i < 8; i++) {
		a[i] = i * n;
	}
	total = 0;
	for (i = 0; i < 8; i++) {
		add_to(&total, a[i]);
	}
	printf("a[3] %i\n", a[3]);
	printf("total %i\n", total);
	return 0;
}
